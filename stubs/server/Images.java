// Stand-in for the app's image server: GET /images/NAME.png answers a small PNG drawn from NAME.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * A 48x48 square whose colour follows from NAME (the same name always gives the same colour),
 * with a lighter band across it; any other path answers 404.
 */
final class Images implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!name.endsWith(".png") || name.length() == 4) {
            ContentServer.send(exchange, 404, "text/plain", ("No image " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color colour = Color.getHSBColor(((name.hashCode() * 0x9E3779B9) >>> 24) / 256f, 0.6f, 0.8f);
        g.setColor(colour);
        g.fillRect(0, 0, 48, 48);
        g.setColor(colour.brighter());
        g.fillRect(0, 18, 48, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        ContentServer.send(exchange, 200, "image/png", out.toByteArray());
    }
}
