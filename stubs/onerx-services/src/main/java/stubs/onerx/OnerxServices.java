// Starts the stand-ins for the remote services of the prescriptions back office (004_onerx) on one
// local port: the doctor-assignment scheduler under /scheduler (SchedulerStandIn) and the medicine
// service under /medicine (MedicineStandIn, searching the drug catalogue given as a CSV file).
//
//   OnerxServices PORT [CATALOGUE.csv] [BIND_ADDRESS]    (defaults: no catalogue, 127.0.0.1)
//
// The back office's defaults point at them: scheduler.service.base.path=http://127.0.0.1:8111/scheduler,
// medicine.service.base.path=http://127.0.0.1:8111/medicine.
package stubs.onerx;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;

public final class OnerxServices {

    private OnerxServices() {
    }

    public static void main(final String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8111;
        final Path catalogue = args.length > 1 && !args[1].isEmpty() ? Path.of(args[1]) : null;
        final String host = args.length > 2 ? args[2] : "127.0.0.1";
        final HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/scheduler", new SchedulerStandIn());
        server.createContext("/medicine", new MedicineStandIn(catalogue));
        server.start();
        System.out.println("onerx services on http://" + host + ":" + port + " (/scheduler, /medicine)");
    }
}
