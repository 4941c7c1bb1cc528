package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the VC server, not the real one. It is a license server, so it refuses every
 * request with HTTP 403. It listens on the loopback port given on its command line (0: any free).
 */
public class VcServer
{
    public static HttpServer start(int port)
        throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange ->
        {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args)
        throws IOException
    {
        System.out.println("VC server stand-in refusing on port " + start(Integer.parseInt(args[0])).getAddress().getPort());
    }
}
