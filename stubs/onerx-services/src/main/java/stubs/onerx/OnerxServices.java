// Starts the stand-ins for the remote services of the prescriptions back office (004_onerx) on one
// local port: the doctor-assignment scheduler under /scheduler (SchedulerStandIn) and the medicine
// service under /medicine (MedicineStandIn, searching the drug catalogue given as a CSV file).
//
//   OnerxServices PORT [CATALOGUE.csv] [BIND_ADDRESS] [--app=URL] [--app-key=KEY]
//
// (defaults: no catalogue, 127.0.0.1, the back office at http://127.0.0.1:8080). The scheduler offers
// the prescriptions it assigns back to the app at URL/api/1rx/v1/scheduler/assign-rx, signed with the
// vendor api key KEY (header x-1rx-apikey; its vendor's role needs the SchedulerEngineService permission).
//
// The back office's defaults point at them: scheduler.service.base.path=http://127.0.0.1:8111/scheduler,
// medicine.service.base.path=http://127.0.0.1:8111/medicine.
package stubs.onerx;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class OnerxServices {

    private OnerxServices() {
    }

    public static void main(final String[] args) throws IOException {
        final List<String> positional = new ArrayList<>();
        String app = "http://127.0.0.1:8080";
        String appKey = null;
        for (String arg : args) {
            if (arg.startsWith("--app=")) {
                app = arg.substring("--app=".length());
            } else if (arg.startsWith("--app-key=")) {
                appKey = arg.substring("--app-key=".length());
            } else {
                positional.add(arg);
            }
        }
        final int port = positional.size() > 0 ? Integer.parseInt(positional.get(0)) : 8111;
        final Path catalogue = positional.size() > 1 && !positional.get(1).isEmpty() ? Path.of(positional.get(1)) : null;
        final String host = positional.size() > 2 ? positional.get(2) : "127.0.0.1";
        final HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/scheduler", new SchedulerStandIn(URI.create(app.replaceFirst("/+$", "") + "/api/1rx/v1/scheduler/assign-rx"), appKey));
        server.createContext("/medicine", new MedicineStandIn(catalogue));
        server.start();
        System.out.println("onerx services on http://" + host + ":" + port + " (/scheduler, /medicine); assignments go to " + app);
    }
}
