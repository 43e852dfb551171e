// Stand-in for the newsletter server https://newsletter.example/dennikzdravia.php, which can't be had
// here: GET /dennikzdravia.php?Email=... answers "1" for a new address and "0" for one already
// subscribed (kept in memory), 400 without Email. It serves HTTPS with the certificate of the key
// store in javax.net.ssl.keyStore. Run: java newsletter.NewsletterServer [port]
package newsletter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;

public class NewsletterServer
{
    private static final Set<String> odberatelia = new HashSet<>();

    public static void main(String[] args) throws IOException, NoSuchAlgorithmException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/dennikzdravia.php", NewsletterServer::prihlas);
        server.start();
        System.out.println("Newsletter server na 127.0.0.1:" + port);
    }

    private static void prihlas(HttpExchange exchange) throws IOException
    {
        String email = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String param : query.split("&"))
                if (param.startsWith("Email="))
                    email = URLDecoder.decode(param.substring(6), StandardCharsets.UTF_8);

        byte[] odpoved;
        int status = 200;
        if (email == null || email.isEmpty())
        {
            status = 400;
            odpoved = "Chyba parameter Email".getBytes(StandardCharsets.UTF_8);
        }
        else
            odpoved = (odberatelia.add(email) ? "1" : "0").getBytes(StandardCharsets.UTF_8);

        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, odpoved.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(odpoved);
        }
    }
}
