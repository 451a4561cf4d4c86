package stirling.software.host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.server.ResponseStatusException;

import stirling.software.common.model.job.ResultFile;
import stirling.software.common.service.LineArtConversionService;
import stirling.software.common.util.TempFile;
import stirling.software.proprietary.policy.input.InputSource;
import stirling.software.proprietary.policy.input.ResolveContext;
import stirling.software.proprietary.policy.input.ResolvedInput;
import stirling.software.proprietary.policy.ledger.ProcessedLedger;
import stirling.software.proprietary.policy.model.InputSpec;
import stirling.software.proprietary.policy.model.OutputSpec;
import stirling.software.proprietary.policy.output.OutputDelivery;
import stirling.software.proprietary.policy.output.PolicyOutputSink;
import stirling.software.proprietary.policy.source.Source;

/**
 * Stand-in for the host routes that reach the plug-in's services: the line-art tool, and a policy
 * run that hands every file an input source yields, unchanged, to an output sink.
 */
@RestController
@RequiredArgsConstructor
public class HostRoutes {

    private final LineArtConversionService lineArt;
    private final List<InputSource> inputSources;
    private final List<PolicyOutputSink> outputSinks;
    private final ProcessedLedger ledger;

    @PostMapping(value = "/api/v1/misc/line-art", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<byte[]> lineArt(
            @RequestParam("fileInput") MultipartFile file,
            @RequestParam(defaultValue = "50") double threshold,
            @RequestParam(defaultValue = "1") int edgeLevel)
            throws IOException {
        try (TempFile in = new TempFile("host-in-", ".pdf");
                TempFile out = new TempFile("host-out-", ".pdf")) {
            file.transferTo(in.getPath());
            lineArt.convertToLineArt(in.getPath(), out.getPath(), threshold, edgeLevel);
            return ResponseEntity.ok()
                    .contentType(MediaType.APPLICATION_PDF)
                    .body(Files.readAllBytes(out.getPath()));
        }
    }

    /** A policy: where its files come from and where they go. */
    public record PolicyRun(Long policyId, Source input, OutputSpec output) {}

    @PostMapping("/api/v1/policies/run")
    public List<ResultFile> run(@RequestBody PolicyRun run, Principal principal) throws IOException {
        InputSpec spec = run.input().toInputSpec();
        InputSource source =
                inputSources.stream()
                        .filter(s -> s.supports(spec))
                        .findFirst()
                        .orElseThrow(() -> badRequest("no input source for " + spec.type()));
        PolicyOutputSink sink =
                outputSinks.stream()
                        .filter(s -> s.supports(run.output()))
                        .findFirst()
                        .orElseThrow(() -> badRequest("no output for " + run.output().type()));
        try {
            source.validate(spec);
            sink.validate(run.output());
        } catch (IllegalArgumentException e) {
            throw badRequest(e.getMessage());
        }
        var context = new ResolveContext(ledger, run.policyId());
        var delivery = new OutputDelivery(run.policyId(), principal.getName());
        List<ResultFile> results = new ArrayList<>();
        for (ResolvedInput work : source.resolve(run.input(), context, principal.getName())) {
            boolean success = false;
            try {
                results.addAll(sink.deliver(delivery, work.inputs().files(), run.output()));
                success = true;
            } finally {
                work.complete(success);
            }
        }
        return results;
    }

    private static ResponseStatusException badRequest(String message) {
        return new ResponseStatusException(HttpStatus.BAD_REQUEST, message);
    }
}
