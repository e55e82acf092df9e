// Stand-in of the platform's import log: the failed rows with their messages.
package kd.bos.entity.plugin;

import java.util.Map;
import java.util.TreeMap;

public class ImportLogger {
    private final Map<Integer, String> failures = new TreeMap<>();
    private int row;
    private String message;

    public ImportLogger log(int row, String message) {
        this.row = row;
        this.message = message;
        return this;
    }

    public void fail() {
        failures.put(row, message);
    }

    public Map<Integer, String> getFailures() {
        return failures;
    }
}
