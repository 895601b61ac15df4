// Stand-in for the app's backend (stubs/server): draws a captcha code as a PNG with java.awt
// (headless). The digits are drawn as strokes, so no font is needed.
package backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

public class Captcha {

    // segments a (top), b, c (right), d (bottom), e, f (left), g (middle) lit for each digit
    private static final String[] SEGMENTS = {
            "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"
    };

    private static final int WIDTH = 100;
    private static final int HEIGHT = 40;

    /** A PNG showing the digits of code. */
    public static byte[] png(String code) {
        Random random = new Random();
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        // noise lines
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT));
        }
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        int cell = WIDTH / code.length();
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(110), random.nextInt(110), random.nextInt(110)));
            int x = i * cell + 6 + random.nextInt(4);
            int y = 6 + random.nextInt(5);
            drawDigit(g, code.charAt(i) - '0', x, y, cell - 12, HEIGHT - 14);
        }
        // noise dots
        for (int i = 0; i < 60; i++) {
            image.setRGB(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(0xffffff));
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void drawDigit(Graphics2D g, int digit, int x, int y, int w, int h) {
        String lit = SEGMENTS[digit];
        int mid = y + h / 2;
        if (lit.indexOf('a') >= 0) g.drawLine(x, y, x + w, y);
        if (lit.indexOf('b') >= 0) g.drawLine(x + w, y, x + w, mid);
        if (lit.indexOf('c') >= 0) g.drawLine(x + w, mid, x + w, y + h);
        if (lit.indexOf('d') >= 0) g.drawLine(x, y + h, x + w, y + h);
        if (lit.indexOf('e') >= 0) g.drawLine(x, mid, x, y + h);
        if (lit.indexOf('f') >= 0) g.drawLine(x, y, x, mid);
        if (lit.indexOf('g') >= 0) g.drawLine(x, mid, x + w, mid);
    }
}
