/*
 * Lets the web editor turn the user's show-prep-conductor-awareness setting on or off through POST
 * /api/user/updateShowPrepConductorAwareness. The handler reads the enabled flag from the request
 * body, creates a new adaptor from VizportalAdaptorFactory and forwards the flag to it. Nothing is
 * returned, and a failure in the adaptor surfaces as VizportalApiException.
 */
package com.vallalor.loom.floweditor.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "awareness", description = "Prep Conductor Awareness")
@RequestMapping(value = "/api/user")
@RestController
@Conditional(FlowEditorMode.class)
public class PrepConductorAwarenessResource {
    /**
     * Injected into the field after construction, unlike the constructor injection used by the
     * other resources.
     */
    @Autowired
    private VizportalAdaptorFactory vizportalAdaptorFactory;

    @Timed
    @Operation(operationId = "updateShowPrepConductorAwareness", summary = "updateShowPrepConductorAwareness")
    @RequestMapping(value = "/updateShowPrepConductorAwareness", method = RequestMethod.POST)
    public void updateShowPrepConductorAwareness(
        @RequestBody
        final UpdatePrepConductorAwarenessSettingRequest request)
        throws VizportalApiException
    {
        boolean enabled = request.getEnabled();
        // A new adaptor is created on each call rather than kept between requests.
        VizportalAdaptor serverAdaptor = vizportalAdaptorFactory.create();
        serverAdaptor.updateShowPrepConductorAwareness(enabled);
    }
}
