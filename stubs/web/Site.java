package web;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import loopback.StubServer;

/**
 * Stand-in for the app's web site (service.example: the help page /m/qa and the user agreement
 * /m/agree, which WebviewActivity shows) and for its picture hosts (the CDN under /cdn/ and
 * WeChat's avatars under /mmopen/): each picture is a square PNG in a colour made from its name.
 */
public final class Site {
    private Site() {
    }

    public static void register(StubServer server) {
        server.handle("/m/", ex -> {
            String page = ex.getRequestURI().getPath().substring(3);
            String title = page.equals("qa") ? "Help" : page.equals("agree") ? "User agreement" : null;
            String html = title == null ? "" : "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
            StubServer.send(ex, title == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
        server.handle("/cdn/", ex -> StubServer.send(ex, 200, "image/png", picture(ex.getRequestURI().getPath())));
        server.handle("/mmopen/", ex -> StubServer.send(ex, 200, "image/png", picture(ex.getRequestURI().getPath())));
    }

    static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xff) / 256f, 0.4f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
