/*
 * Runs SQL statements read from standard input on one JDBC connection and prints, for each
 * SQLException, what the analysis service registered for that exception's class reports. Services
 * are gathered once through ServiceLoader into a map keyed by the class name each one reports, so
 * the lookup matches only the exact runtime class of the exception. Blank lines are skipped, and
 * every other line prints either "ok" or the analysis. One statement is reused for all lines, and
 * it and the connection are closed when input ends.
 */
package com.lc.ibps.base.mysql.exception.spi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;

import org.springframework.data.util.Pair;

/**
 * Example stand-in for the host application that loads the services: runs the SQL statements
 * read from standard input, one a line, and prints the analysis of each SQLException.
 * The JDBC URL is the first argument.
 */
public class ExampleHost {

    public static void main(String[] args) throws Exception {
        Map<String, AbstractSpiExceptionService> services = new HashMap<>();
        for (AbstractSpiExceptionService service : ServiceLoader.load(AbstractSpiExceptionService.class)) {
            // If two services report the same class name, the one loaded later replaces the
            // earlier one in the map.
            services.put(service.getClassName(), service);
        }
        // Without an argument, a local MySQL URL is used.
        String url = args.length > 0 ? args[0] : "jdbc:mysql://localhost:3306/demo?user=demo&password=demo&useSSL=false";
        try (Connection connection = DriverManager.getConnection(url);
             Statement statement = connection.createStatement()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String sql;
            while ((sql = in.readLine()) != null) {
                if (sql.trim().isEmpty()) {
                    continue;
                }
                System.out.println("> " + sql);
                try {
                    // Only SQLException is caught here, so any other exception ends the loop and
                    // main.
                    statement.execute(sql);
                    System.out.println("ok");
                } catch (SQLException e) {
                    // The lookup uses the exact runtime class name and does not walk up the class
                    // hierarchy, so a subclass of a handled exception falls into the no-service
                    // branch.
                    AbstractSpiExceptionService service = services.get(e.getClass().getName());
                    System.out.println(e.getClass().getName());
                    if (service == null) {
                        System.out.println("  no service: " + e.getMessage());
                    } else {
                        // Both the state overload and the text overload are called on the same
                        // exception, so their messages can be compared by eye.
                        Pair<Integer, String> state = service.doAnalysisWithState(e);
                        System.out.println("  state " + state.getFirst() + ": " + state.getSecond());
                        System.out.println("  text: " + service.doAnalysis(e));
                    }
                }
            }
        }
    }
}
