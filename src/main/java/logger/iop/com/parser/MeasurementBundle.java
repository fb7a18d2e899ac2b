/*
 * Groups six channel slots with package-private lists of measures, units and multipliers.
 */
package logger.iop.com.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeasurementBundle {

    public int channel_number = 6;
    /**
     * Six null slots, sized once at construction; changing channel_number later does not resize
     * it.
     */
    public Channel[] channels = new Channel[channel_number];

    List<Short> measure = new ArrayList<>();
    List<List<String>> unit = new ArrayList<List<String>>();
    List<List<Float>> multiplier = new ArrayList<List<Float>>();

    @Override
    public String toString() {
        return "MeasurementBundle{" +
                "channel_number=" + channel_number +
                ", channels=" + Arrays.toString(channels) +
                '}';
    }
}
