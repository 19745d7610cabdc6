/* Stand-in for Forge's ScreenEvent: something happened to a screen; Init.Post comes after the screen built its widgets and
 * may add more to it. */
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public static class Init extends ScreenEvent {
        public Init(Screen screen) { super(screen); }

        public List<GuiEventListener> getListenersList() { return getScreen().m_6702_(); }

        public void addListener(GuiEventListener listener) { getScreen().m_6702_().add(listener); }

        public static class Post extends Init {
            public Post(Screen screen) { super(screen); }
        }
    }
}
