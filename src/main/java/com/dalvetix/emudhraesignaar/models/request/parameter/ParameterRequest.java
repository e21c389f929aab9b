/*
 * Gson model holding three strings under the capitalized keys Parameter1, Parameter2 and
 * Parameter3. With no setters, the constructor is the only place these values are written, so each
 * instance stays fixed once built.
 */
package com.dalvetix.emudhraesignaar.models.request.parameter;

import com.google.gson.annotations.SerializedName;

public class ParameterRequest {

    @SerializedName("Parameter3")
    private String parameter3;

    @SerializedName("Parameter2")
    private String parameter2;

    @SerializedName("Parameter1")
    private String parameter1;

    /**
     * Arguments run 3, 2, 1, so Parameter3 comes first. Swapping them silently sends values under
     * the wrong keys.
     */
    public ParameterRequest(String parameter3, String parameter2, String parameter1) {
        // A null argument stays null here, and default Gson then leaves that key out.
        this.parameter3 = parameter3;
        this.parameter2 = parameter2;
        this.parameter1 = parameter1;
    }

    public String getParameter1() {
        return parameter1;
    }

    public String getParameter3() {
        return parameter3;
    }

    public String getParameter2() {
        return parameter2;
    }

}
