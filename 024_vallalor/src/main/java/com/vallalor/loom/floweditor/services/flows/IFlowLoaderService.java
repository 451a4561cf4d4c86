/*
 * Contract for loading one flow by LUID for an actor, returning its content and project metadata
 * or throwing one of two checked exceptions.
 */
package com.vallalor.loom.floweditor.services.flows;

import com.vallalor.loom.floweditor.exceptions.UnableToLoadFlowException;
import com.vallalor.microservices.common.v1.Actor;

import java.io.FileNotFoundException;

import org.springframework.stereotype.Component;

@Component
public interface IFlowLoaderService {
  LoadFlowResponse getFlow(Actor flowAuthor, String flowLuid)
      throws FileNotFoundException, UnableToLoadFlowException;
}
