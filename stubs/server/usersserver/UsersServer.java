/*
 * Stand-in for the game's users server (TM/controladores/controlador-users.php), which can't be had
 * here. One process answers every host name that stubs/hosts maps to this machine: getUsers,
 * getUser and registerUser, kept in memory and seeded from stubs/server/users.txt, and the video
 * list's image URLs (/img/...) with a placeholder picture.
 * By hand, from the project's root, as root for port 80: java stubs/server/usersserver/UsersServer.java
 */
package usersserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsersServer {

    private static final Path DATOS = Path.of("stubs", "server");
    private static final Pattern ITEM = Pattern.compile("item:(.*?):::");
    private static final Pattern CAMPO = Pattern.compile("([a-z_]+):(.*?)---");

    // Each user's fields: nombre_user, email, pass (MD5 in hex), puntos_acumulados, record
    private final List<Map<String, String>> users = new ArrayList<>();
    private final HttpServer server;

    private UsersServer(int port) throws IOException {
        Matcher item = ITEM.matcher(Files.readString(DATOS.resolve("users.txt")));
        while (item.find()) {
            Map<String, String> user = new LinkedHashMap<>();
            Matcher campo = CAMPO.matcher(item.group(1));
            while (campo.find())
                user.put(campo.group(1), campo.group(2));
            users.add(user);
        }
        byte[] imagen = Files.readAllBytes(DATOS.resolve("placeholder.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/TM/controladores/controlador-users.php",
                exchange -> responder(exchange, "text/plain", contestar(parametros(exchange)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/img/", exchange -> responder(exchange, "image/png", imagen));
        server.start();
    }

    public static UsersServer start(int port) throws IOException {
        return new UsersServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }

    private synchronized String contestar(Map<String, String> q) {
        String opcion = q.getOrDefault("opcion", "");
        StringBuilder respuesta = new StringBuilder();
        if (opcion.equals("getUsers")) {
            List<Map<String, String>> orden = new ArrayList<>(users);
            orden.sort(Comparator.comparingInt((Map<String, String> u) -> Integer.parseInt(u.get("puntos_acumulados"))).reversed());
            for (Map<String, String> user : orden)
                respuesta.append(item(user)).append('\n');
        } else if (opcion.equals("getUser")) {
            for (Map<String, String> user : users)
                if (user.get("email").equalsIgnoreCase(q.get("email")) && user.get("pass").equals(q.get("pass")))
                    respuesta.append(item(user));
        } else if (opcion.equals("registerUser") && q.containsKey("nombre_user") && q.containsKey("email") && q.containsKey("pass")) {
            Map<String, String> user = new LinkedHashMap<>();
            user.put("nombre_user", q.get("nombre_user"));
            user.put("email", q.get("email"));
            user.put("pass", q.get("pass"));
            user.put("puntos_acumulados", "0");
            user.put("record", "0");
            users.add(user);
            respuesta.append("ok");
        }
        return respuesta.toString();
    }

    private static String item(Map<String, String> user) {
        return "item:nombre_user:" + user.get("nombre_user") + "---email:" + user.get("email")
                + "---puntos_acumulados:" + user.get("puntos_acumulados") + "---record:" + user.get("record") + "---:::";
    }

    private static Map<String, String> parametros(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String par : query.split("&")) {
                String[] kv = par.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return q;
    }

    private static void responder(HttpExchange exchange, String tipo, byte[] cuerpo) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", tipo);
        exchange.sendResponseHeaders(200, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(cuerpo);
        }
    }
}
