/* Stand-in for Minecraft's HumanoidModel: only the two arm poses, both EMPTY until someone sets them. */
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public enum ArmPose { EMPTY, BLOCK }

    public ArmPose f_102816_ = ArmPose.EMPTY, f_102815_ = ArmPose.EMPTY;
}
