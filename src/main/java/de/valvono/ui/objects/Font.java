package de.valvono.ui.objects;

/**
 * A font by asset name (valvono/fonts/<name>.ttf) and size in sp. An empty name means the system
 * font.
 */
public class Font {
    private final String mName;
    private final float mSize;

    public Font(String name, float size) {
        mName = name;
        mSize = size;
    }

    public String getName() {
        return mName;
    }

    public float getSize() {
        return mSize;
    }
}
