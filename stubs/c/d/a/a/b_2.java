// Stand-in for a text-watermark builder that the app names only under an obfuscated name; the
// editor builds one and leaves it unused, so each setter only keeps its value.
package c.d.a.a;

public class b_2 {
    private final String text;
    private double positionX;
    private double positionY;
    private int textColor;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;
    private int textAlpha;
    private double rotation;
    private double textSize;

    public b_2(String text) {
        this.text = text;
    }

    public b_2 a(double positionX) {
        this.positionX = positionX;
        return this;
    }

    public b_2 b(double positionY) {
        this.positionY = positionY;
        return this;
    }

    public b_2 c(double rotation) {
        this.rotation = rotation;
        return this;
    }

    public b_2 d(int textAlpha) {
        this.textAlpha = textAlpha;
        return this;
    }

    public b_2 e(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public b_2 f(float shadowRadius, float shadowDx, float shadowDy, int shadowColor) {
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.shadowColor = shadowColor;
        return this;
    }

    public b_2 g(double textSize) {
        this.textSize = textSize;
        return this;
    }
}
