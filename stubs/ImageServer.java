/*
 * Stand-in for the web server that receives the images the sketcher posts (postImage): on a free
 * port of the loopback address it keeps each POSTed body and answers with the URL at which a GET
 * returns it, with its content type.
 */
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ImageServer{

  /** Starts a server and returns its address. */
  public static String start() throws IOException{
    final Map<String,byte[]> bodies = new HashMap<String,byte[]>();
    final Map<String,String> types = new HashMap<String,String>();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    final String address = "http://"+server.getAddress().getHostString()+":"+server.getAddress().getPort()+"/";
    server.createContext("/", new HttpHandler(){
      public synchronized void handle(HttpExchange ex) throws IOException{
        String path = ex.getRequestURI().getPath();
        if(ex.getRequestMethod().equals("POST")){
          path = "/"+bodies.size();
          bodies.put(path, ex.getRequestBody().readAllBytes());
          types.put(path, ex.getRequestHeaders().getFirst("Content-Type"));
          ex.getResponseHeaders().set("Content-Type", "text/plain");
          send(ex, (address+path.substring(1)+"\n").getBytes());
        }else if(bodies.containsKey(path)){
          ex.getResponseHeaders().set("Content-Type", types.get(path));
          send(ex, bodies.get(path));
        }else{
          ex.sendResponseHeaders(404, -1);
        }
        ex.close();
      }
    });
    server.start();
    return address;
  }

  private static void send(HttpExchange ex, byte[] body) throws IOException{
    ex.sendResponseHeaders(200, body.length);
    ex.getResponseBody().write(body);
  }
}
