/*
 * Gathers JVM diagnostics from Runtime, the runtime and memory-pool MXBeans and the system
 * properties, and renders them as text. getAllPropertiesFormatted and getAllProperties build the
 * same report: JVM input arguments, four heap figures in bytes with space-grouped thousands, one
 * line per memory pool, then the system properties sorted as "key=value" strings. The first
 * returns it as one newline-joined string and the second as a list. Each memory getter reads
 * Runtime afresh, so the figures in one report come from separate calls.
 */
package ru.ep.utils;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.RuntimeMXBean;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Сборщик данных.
 */
public class JvmCollector {

    /**
     * Unit suffix appended after each formatted byte count, giving lines such as "maxMemory=4 294
     * 967 296 B".
     */
    private static final String B = " B";
    public final static long mb = 1024 * 1024;
    public final static long kb = 1024;

    /**
     * Вернуть системные свойства JVM.
     */
    public static java.util.Properties getSystemProperties() {
        return System.getProperties();
    }

    public static String getAllPropertiesFormatted() {

        // A space grouping separator with groups of three digits renders 1073741824 as "1 073 741
        // 824". The other symbols come from the default locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        DecimalFormat numberFormat = new DecimalFormat("###,###", symbols);
        numberFormat.setGroupingSize(3);

        StringBuilder builder = new StringBuilder();

        // These are the JVM's own launch options as reported by the runtime MXBean, not the
        // arguments passed to main.
        List<String> inputs = getInputArguments();
        for (String each : inputs) {
            builder.append(each).append("\n");
        }

        long totalMemory = getTotalMemory();
        builder.append("totalMemory=").append(numberFormat.format(totalMemory)).append(B).append("\n");

        // Computed as total minus free from two further Runtime calls, so it may not exactly match
        // the total and free values printed beside it.
        long usedMemory = getUsedMemory();
        builder.append("usedMemory=").append(numberFormat.format(usedMemory)).append(B).append("\n");

        long freeMemory = getFreeMemory();
        builder.append("freeMemory=").append(numberFormat.format(freeMemory)).append(B).append("\n");

        long maxMemory = getMaxMemory();
        builder.append("maxMemory=").append(numberFormat.format(maxMemory)).append(B).append("\n");


        // Each pool line uses MemoryUsage.toString, which lists its init, used, committed and max
        // sizes.
        for (MemoryPoolMXBean mpBean : ManagementFactory.getMemoryPoolMXBeans()) {
            builder.append(String.format("%s=%s\n", mpBean.getName(), mpBean.getUsage()));
        }

        // Appended last; each property line already ends with its own newline.
        builder.append(getSystemPropertiesFormatted());
        return builder.toString();
    }

    public static List<String> getAllProperties() {

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        DecimalFormat numberFormat = new DecimalFormat("###,###", symbols);
        numberFormat.setGroupingSize(3);
        List<String> result = new ArrayList<>();

        List<String> inputs = getInputArguments();
        for (String each : inputs) {
            result.add(each);
        }

        long totalMemory = getTotalMemory();
        result.add("totalMemory=" + numberFormat.format(totalMemory) + B);


        long usedMemory = getUsedMemory();
        result.add("usedMemory=" + numberFormat.format(usedMemory) + B);


        long freeMemory = getFreeMemory();
        result.add("freeMemory=" + numberFormat.format(freeMemory) + B);

        long maxMemory = getMaxMemory();
        result.add("maxMemory=" + numberFormat.format(maxMemory) + B);


        for (MemoryPoolMXBean mpBean : ManagementFactory.getMemoryPoolMXBeans()) {
            result.add(String.format("%s=%s", mpBean.getName(), mpBean.getUsage()));
        }
        java.util.Properties props = System.getProperties();
        List<String> propsList = new ArrayList<>();
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            String prop = entry.getKey() + "=" + entry.getValue();
            propsList.add(prop);
        }
        // The whole "key=value" string is sorted, so properties come out ordered by key.
        Collections.sort(propsList);

        for (String each : propsList) {
            result.add(each);
        }

        return result;
    }


    public static String getSystemPropertiesFormatted() {

        StringBuilder builder = new StringBuilder();
        java.util.Properties props = System.getProperties();
        List<String> propsList = new ArrayList<>();
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            // The newline is added before sorting, so the sorted strings can be joined directly
            // without separators.
            String prop = entry.getKey() + "=" + entry.getValue() + "\n";
            propsList.add(prop);
        }
        Collections.sort(propsList);

        for (String each : propsList) {
            builder.append(each);
        }

        return builder.toString();
    }

    /**
     * Вернуть аргументы, переданные в JVM.
     */
    public static List<String> getInputArguments() {
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        return runtimeMxBean.getInputArguments();
    }


    /**
     * Вернуть строку версии JVM.
     *
     * @return String
     */
    public static String getJvmVersion() {
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        // Joins the VM name and VM version with a single space.
        return runtimeMxBean.getVmName() + " " + runtimeMxBean.getVmVersion();
    }

    /**
     * Вернуть версию Java.
     *
     * @return String
     */
    public static String javaVersion() {
        // System.getProperty returns null when the property is not set.
        return System.getProperty("java.version");
    }

    /**
     * Total amount of memory in the Java virtual machine.
     * The value returned by this method may vary over time, depending on the host environment.
     * Note that the amount of memory required to hold an object of any given type may be implementation-dependent.
     *
     * @return total memory in bytes
     */
    public static long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public static long getMaxMemory() {
        // When the heap has no inherent limit, Runtime reports Long.MAX_VALUE here.
        return Runtime.getRuntime().maxMemory();
    }

    public static long getUsedMemory() {
        // For example, a total of 268435456 and a free value of 209715200 give 58720256 bytes in
        // use.
        return getTotalMemory() - getFreeMemory();
    }

    public static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }


    public static void main(String args[]) {
        System.out.println(JvmCollector.getAllPropertiesFormatted());
    }
}
