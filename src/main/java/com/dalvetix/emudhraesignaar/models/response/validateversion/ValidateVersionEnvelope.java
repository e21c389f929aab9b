/*
 * Wraps the version-check reply, reading only its "meta" key into ValidateVersionResult; other
 * top-level keys are ignored and a missing meta leaves getMeta() null.
 */
package com.dalvetix.emudhraesignaar.models.response.validateversion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ValidateVersionEnvelope {

    @SerializedName("meta")
    @Expose
    private ValidateVersionResult meta;

    public void setMeta(ValidateVersionResult meta) {
        this.meta = meta;
    }

    public ValidateVersionResult getMeta() {
        return meta;
    }
}
