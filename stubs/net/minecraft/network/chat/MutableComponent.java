// Stand-in for Minecraft: a chat text with a style and appended parts. Its string is what chat
// shows: the text without "§" codes, each part's hover text and click command beside it.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {

    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder shown = new StringBuilder(text.replaceAll("§.", ""));
        if (style.hoverEvent() instanceof HoverEvent.ShowText hover) shown.append(" (hover: ").append(hover.value()).append(")");
        if (style.clickEvent() instanceof ClickEvent.RunCommand click) shown.append(" (click: ").append(click.command()).append(")");
        siblings.forEach(shown::append);
        return shown.toString();
    }
}
