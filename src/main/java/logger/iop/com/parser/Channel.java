/*
 * Holds one recorded channel: its quantity and unit labels, a multiply factor, an upper and lower
 * range, and the list of values read for it. Each field has a plain getter and setter. The strings
 * start empty, the floats start at zero and the value list starts empty, so an untouched Channel
 * returns no null from its getters.
 */
package logger.iop.com.parser;

import java.util.ArrayList;
import java.util.List;

public class Channel {

    /**
     * The string fields are package-private, so classes in this package can set them directly as
     * well as through the setters.
     */
    String quantity_name = "";
    String quantity_code = "";
    String quantity_unit_name = "";
    String quantity_unit_code = "";
    String unit_code_format = "";
    float quantity_multiply_factor;
    float upper_range;
    float lower_range;

    public List<Double> channelValues = new ArrayList<>();

    @Override
    public String toString() {
        // Only the name, unit name and both ranges appear, ending with four line breaks; a channel
        // named T in C with ranges 50 and 0 gives T'  C'  upper_range = 50.0  lower_range = 0.0.
        return quantity_name + "'  " + quantity_unit_name + "'  upper_range = " + upper_range + "  lower_range = " + lower_range
                + "\n \n \n \n";
    }

    public String getQuantity_name() {
        return quantity_name;
    }

    public void setQuantity_name(String quantity_name) {
        this.quantity_name = quantity_name;
    }

    public String getQuantity_code() {
        return quantity_code;
    }

    public void setQuantity_code(String quantity_code) {
        this.quantity_code = quantity_code;
    }

    public String getQuantity_unit_name() {
        return quantity_unit_name;
    }

    public void setQuantity_unit_name(String quantity_unit_name) {
        this.quantity_unit_name = quantity_unit_name;
    }

    public String getQuantity_unit_code() {
        return quantity_unit_code;
    }

    public void setQuantity_unit_code(String quantity_unit_code) {
        this.quantity_unit_code = quantity_unit_code;
    }

    public String getUnit_code_format() {
        return unit_code_format;
    }

    public void setUnit_code_format(String unit_code_format) {
        this.unit_code_format = unit_code_format;
    }

    public float getQuantity_multiply_factor() {
        return quantity_multiply_factor;
    }

    public void setQuantity_multiply_factor(float quantity_multiply_factor) {
        this.quantity_multiply_factor = quantity_multiply_factor;
    }

    public float getUpper_range() {
        return upper_range;
    }

    public void setUpper_range(float upper_range) {
        this.upper_range = upper_range;
    }

    public float getLower_range() {
        return lower_range;
    }

    public void setLower_range(float lower_range) {
        this.lower_range = lower_range;
    }

    public List<Double> getChannelValues() {
        return channelValues;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here and through the
     * public channelValues field.
     */
    public void setChannelValues(List<Double> channelValues) {
        this.channelValues = channelValues;
    }
}
