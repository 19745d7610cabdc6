/* Stand-in for Minecraft's Options: the client settings the mod reads, and the registered key mappings. */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean f_92062_;
    private final OptionInstance<Double> fovEffect = new OptionInstance<>(1.0);
    private CameraType camera = CameraType.FIRST_PERSON;
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    public OptionInstance<Double> m_231925_() { return fovEffect; }

    public CameraType m_92176_() { return camera; }
    public void setCameraType(CameraType camera) { this.camera = camera; }
}
