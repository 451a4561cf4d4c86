/*
 * A mutable object describing a single "xfaPut" action, offering both chained builder methods and
 * bean getters/setters over the same fields. The constructor fixes the action name, and every
 * other field starts null until a caller sets it; nothing here checks which fields are filled.
 */
package org.pelvizo.coeus.common.api.pdf.dto;

import java.util.HashMap;
import java.util.Map;

public class XfaPutActionDto extends ActionDto<XfaPutActionDto> implements SingleTargetAction {
    /**
     * Package-private, and assigned as the action name by the constructor.
     */
    static final String NAME = "xfaPut";
 
    private LinkDto xfaDataSource = null;

    private String xfaData = null;

    private LinkDto source = null;

    private LinkDto target = null;

    private Map<String, Boolean> customSettings = null;

    public XfaPutActionDto() {
        this.setName(NAME);
    }

    /**
     * Returns this concrete type rather than the base type, so chained calls can continue with the
     * xfaPut-specific methods.
     */
    @Override
    public XfaPutActionDto actionId(String actionId) {
        this.setActionId(actionId);
        return this;
    }

    public XfaPutActionDto xfaDataSource(LinkDto xfaDataSource) {
        this.xfaDataSource = xfaDataSource;
        return this;
    }

    /**
     *
     * @return xfaDataSource
     **/
    
    public LinkDto getXfaDataSource() {
        return xfaDataSource;
    }


    public void setXfaDataSource(LinkDto xfaDataSource) {
        this.xfaDataSource = xfaDataSource;
    }

    public XfaPutActionDto xfaData(String xfaData) {
        this.xfaData = xfaData;
        return this;
    }

    /**
     *
     * @return xfaData
     **/
    
    public String getXfaData() {
        return xfaData;
    }


    public void setXfaData(String xfaData) {
        this.xfaData = xfaData;
    }

    public XfaPutActionDto source(LinkDto source) {
        this.source = source;
        return this;
    }


    /**
     *
     * @return source
     **/
    
    public LinkDto getSource() {
        return source;
    }


    public void setSource(LinkDto source) {
        this.source = source;
    }

    public XfaPutActionDto target(LinkDto target) {
        this.target = target;
        return this;
    }


    /**
     *
     * @return target
     **/
    @Override
    public LinkDto getTarget() {
        // Returns the same field that target and setTarget write; this is the getter the
        // SingleTargetAction interface requires.
        return target;
    }


    public void setTarget(LinkDto target) {
        this.target = target;
    }

    public XfaPutActionDto customSettings(Map<String, Boolean> customSettings) {
        // Keeps the caller's map reference itself, so later putCustomSettingsItem calls write into
        // that same map.
        this.customSettings = customSettings;
        return this;
    }

    /**
     * Creates a HashMap only on the first put while the field is null; a repeated key replaces its
     * earlier value.
     */
    public XfaPutActionDto putCustomSettingsItem(String key, Boolean customSettingsItem) {
        if (this.customSettings == null) {
            this.customSettings = new HashMap<>();
        }
        this.customSettings.put(key, customSettingsItem);
        return this;
    }

    /**
     * Boolean settings in key: value form.
     * @return customSettings
     **/
    
    public Map<String, Boolean> getCustomSettings() {
        return customSettings;
    }


    public void setCustomSettings(Map<String, Boolean> customSettings) {
        this.customSettings = customSettings;
    }

}
