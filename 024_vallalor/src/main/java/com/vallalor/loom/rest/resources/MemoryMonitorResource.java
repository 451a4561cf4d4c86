/*
 * Exposes two GET endpoints under /api/memorymonitor that pass memory diagnostics through to
 * MemoryMonitorService, and the controller is registered only when maestro.memory_monitor.enabled
 * equals "true". Each handler first has the service log memory pool usage. It then either requests
 * a heap dump or returns the native memory report for the requested level.
 */
package com.vallalor.loom.rest.resources;

import com.vallalor.loom.rest.impl.MemoryMonitorService;
import com.vallalor.loom.rest.spring.configHelpers.ConditionalOnStringApplicationProperty;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "memorymonitor")
@RestController
@RequestMapping("/api/memorymonitor")
@ConditionalOnStringApplicationProperty(
        property = "maestro.memory_monitor.enabled",
        val = "true")
public class MemoryMonitorResource {
    private MemoryMonitorService memoryMonitorService;
    
    public MemoryMonitorResource(@Autowired MemoryMonitorService memoryMonitorService) {
        this.memoryMonitorService = memoryMonitorService;
    }

    @Operation(summary = "heapDump", description = "heapDump")
    @RequestMapping(value = "/heap_dump", method = RequestMethod.GET)
    @Instrumented("heapDump.heap_dump")
    public String heapDump(@RequestParam("live") boolean live) {
        memoryMonitorService.logMemoryPoolUsage();

        // The required live query parameter goes to the service unchanged, and a false result is
        // reported as the text FAILED inside a normal response.
        boolean success = memoryMonitorService.generateHeapDump(live);

        return success ? "OK" : "FAILED";
    }

    @Operation(summary = "nativeMemory", description = "heapDump")
    @RequestMapping(value = "/native_memory", method = RequestMethod.GET)
    @Instrumented("nativeMemory.nativeMemory")
    public String nativeMemory(@RequestParam("level") MemoryMonitorService.NativeMemoryType memoryType) {
        memoryMonitorService.logMemoryPoolUsage();

        // Spring binds the level parameter to a NativeMemoryType constant, so a value that matches
        // no constant fails before this method runs.
        return memoryMonitorService.getNativeMemoryInfo(memoryType);
    }
}
