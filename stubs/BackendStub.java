// Stand-in for the app's backend (https://www.backend-service.example:7500/), which can't be had
// here: a small working server of the two calls that the app makes, on 127.0.0.1. It lists the
// contacts of contactos.tsv that are still to enrol, keeps in memory the two prints of each
// enrolment and takes that contact off the list, and serves contacto.png as every contact's photo.
// Run from the project's root: java stubs/BackendStub.java [port]   (7500 unless told otherwise)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendStub {

    record Contacto(int id, String nombre, String identificacion) {}

    static final Map<Integer, Contacto> porEnrolar = new LinkedHashMap<>();
    static final Map<Integer, String[]> huellas = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 7500;
        for (String linea : Files.readAllLines(Path.of("stubs", "contactos.tsv"))) {
            String[] campos = linea.split("\t");
            if (!linea.startsWith("#") && campos.length == 3) {
                porEnrolar.put(Integer.parseInt(campos[0]), new Contacto(Integer.parseInt(campos[0]), campos[1], campos[2]));
            }
        }
        byte[] foto = Files.readAllBytes(Path.of("stubs", "contacto.png"));
        String urlFoto = "http://127.0.0.1:" + puerto + "/img/contacto.png";

        // The default executor runs one exchange at a time, so the maps need no lock.
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/api/mecanicos/obtenerContactosParaEnrolar", intercambio -> {
            StringJoiner lista = new StringJoiner(",", "[", "]");
            for (Contacto c : porEnrolar.values()) {
                lista.add("{\"id_contacto\":" + c.id() + ",\"nombre_contacto\":" + texto(c.nombre())
                        + ",\"identificacion\":" + texto(c.identificacion()) + ",\"url_img\":" + texto(urlFoto) + "}");
            }
            responder(intercambio, "application/json", lista.toString().getBytes(UTF_8));
        });
        servidor.createContext("/api/mecanicos/enrolarContacto", intercambio -> {
            Map<String, String> campos = new HashMap<>();
            for (String par : new String(intercambio.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    campos.put(URLDecoder.decode(par.substring(0, igual), UTF_8), URLDecoder.decode(par.substring(igual + 1), UTF_8));
                }
            }
            responder(intercambio, "application/json", enrolar(campos).getBytes(UTF_8));
        });
        servidor.createContext("/img/contacto.png", intercambio -> responder(intercambio, "image/png", foto));
        servidor.start();
        System.out.println("BackendStub: " + porEnrolar.size() + " contactos en http://127.0.0.1:" + puerto + "/");
    }

    static String enrolar(Map<String, String> campos) {
        Contacto contacto;
        try {
            contacto = porEnrolar.get(Integer.parseInt(campos.getOrDefault("id_contacto", "")));
        } catch (NumberFormatException e) {
            contacto = null;
        }
        String huella1 = campos.getOrDefault("huella_1", "");
        String huella2 = campos.getOrDefault("huella_2", "");
        if (contacto == null) {
            return respuesta(false, "Contacto desconocido o ya enrolado");
        }
        if (huella1.isBlank() || huella2.isBlank()) {
            return respuesta(false, "Faltan huellas de " + contacto.nombre());
        }
        huellas.put(contacto.id(), new String[] {huella1, huella2});
        porEnrolar.remove(contacto.id());
        return respuesta(true, "Contacto " + contacto.nombre() + " enrolado");
    }

    static String respuesta(boolean enrolado, String error) {
        return "[{\"enrolado\":" + enrolado + ",\"error\":" + texto(error) + "}]";
    }

    static String texto(String valor) {
        return "\"" + valor.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void responder(HttpExchange intercambio, String tipo, byte[] cuerpo) throws IOException {
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(200, cuerpo.length);
        intercambio.getResponseBody().write(cuerpo);
        intercambio.close();
    }
}
