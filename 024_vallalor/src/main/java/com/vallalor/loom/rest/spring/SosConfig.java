/*
 * Registers storage-related Spring beans, but only when the application property
 * maestro.register_sos_beans equals "true", ignoring case, as checked by
 * OnStringApplicationProperty. When the property is unset it reads as "false", so none of the
 * component scanning, proxying or beans below take effect. When active, it supplies a blob storage
 * service whose data operations all throw, a set of Type beans that are each built from the same
 * injected ProxyClientFactory, and a generic ServiceRegistrationHolder.
 */
package com.vallalor.loom.rest.spring;

import com.google.common.util.concurrent.ListenableFuture;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.loom.rest.spring.configHelpers.ConditionalOnStringApplicationProperty;
import com.elverel.blobstorage.s3.BlobStorageResultInfo;
import com.elverel.blobstorage.s3.IBlobStorageService;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.maestro.sos.types.ExtractType;
import com.elverel.maestro.sos.types.FlowDataType;
import com.elverel.maestro.sos.types.FlowDraftDocumentType;
import com.elverel.maestro.sos.types.FlowDraftPackagedFilesType;
import com.elverel.maestro.sos.types.FlowGraphImageType;
import com.elverel.maestro.sos.types.FlowModelType;
import com.elverel.maestro.sos.types.FlowPublishExtractType;
import com.elverel.maestro.sos.types.FlowRunAttachmentType;
import com.elverel.maestro.sos.types.FlowThumbnailType;
import com.elverel.maestro.sos.types.FlowType;
import com.elverel.maestro.sos.types.HyperType;
import com.elverel.maestro.sos.types.SeparatedDatasourceType;
import com.elverel.sos.Type;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * proxyTargetClass = true makes Spring build class-based (subclass) proxies for advised beans, so
 * those beans can be injected by their concrete class and not only by an interface.
 */
@Configuration
@ConditionalOnStringApplicationProperty(property = "maestro.register_sos_beans", val = "true")
@ComponentScan(basePackages = {
        "com.elverel.sos", 
        "com.elverel.model.repository", 
        "com.elverel.blobstorage.s3", 
        "com.elverel.tdfs",
        "com.vallalor.siteisolation"})
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class SosConfig {
    // Satisfies any dependency on IBlobStorageService without a real store. Startup succeeds, but
    // the first put, get, delete or exists call, sync or async, fails with
    // UnsupportedOperationException.
    @Bean
    public IBlobStorageService noOpBlobStorageService() {
        return new IBlobStorageService() {

            @Override
            public BlobStorageResultInfo put(String key, InputStream inputStream) {
                throw new UnsupportedOperationException();
            }

            @Override
            public BlobStorageResultInfo put(String key, File inputFile) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ListenableFuture<BlobStorageResultInfo> putAsync(String key, InputStream inputStream) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ListenableFuture<BlobStorageResultInfo> putAsync(String key, File inputFile) {
                throw new UnsupportedOperationException();
            }

            @Override
            public BlobStorageResultInfo get(String key, OutputStream outputStream) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ListenableFuture<BlobStorageResultInfo> getAsync(String key, OutputStream outputStream) {
                throw new UnsupportedOperationException();
            }

            @Override
            public BlobStorageResultInfo delete(String key) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ListenableFuture<BlobStorageResultInfo> deleteAsync(String key) {
                throw new UnsupportedOperationException();
            }

            @Override
            public BlobStorageResultInfo exists(String key) {
                throw new UnsupportedOperationException();
            }

            // Left empty rather than throwing. Spring infers a public no-arg shutdown method as
            // the destroy callback of a @Bean, so a throw here would surface as an error when the
            // context closes.
            @Override
            public void shutdown() {
            }
        };
    }

    // Each of the following methods registers a separate bean, named after its method, with the
    // same declared type Type. A consumer that injects a single Type without a qualifier therefore
    // finds more than one candidate and must instead inject a collection or name the bean.
    @Bean
    public Type getFlowDraftDocumentType(ProxyClientFactory proxyClientFactory) { return new FlowDraftDocumentType(proxyClientFactory); }

    @Bean
    public Type getFlowPublishExtractType(ProxyClientFactory proxyClientFactory) { return new FlowPublishExtractType(proxyClientFactory); }

    @Bean
    public Type getFlowDraftPackagedFilesType(ProxyClientFactory proxyClientFactory) { return new FlowDraftPackagedFilesType(proxyClientFactory); }

    @Bean
    public Type getExtractType(ProxyClientFactory proxyClientFactory) { return new ExtractType(proxyClientFactory); }

    @Bean
    public Type getHyperType(ProxyClientFactory proxyClientFactory) { return new HyperType(proxyClientFactory); }

    @Bean
    public Type getSeparatedDatasourceType(ProxyClientFactory proxyClientFactory) { return new SeparatedDatasourceType(proxyClientFactory); }

    @Bean
    public Type getFlowType(ProxyClientFactory proxyClientFactory) { return new FlowType(proxyClientFactory); }

    @Bean
    public Type getFlowDataType(ProxyClientFactory proxyClientFactory) { return new FlowDataType(proxyClientFactory); }

    @Bean
    public Type getFlowGraphImageType(ProxyClientFactory proxyClientFactory) { return new FlowGraphImageType(proxyClientFactory); }

    @Bean
    public Type getFlowModelType(ProxyClientFactory proxyClientFactory) { return new FlowModelType(proxyClientFactory); }

    @Bean
    public Type getFlowThumbnailType(ProxyClientFactory proxyClientFactory) { return new FlowThumbnailType(proxyClientFactory); }

    @Bean
    public Type getFlowRunAttachmentType(ProxyClientFactory proxyClientFactory) { return new FlowRunAttachmentType(proxyClientFactory); }

    // One holder per context, obtained from the library's static factory and not constructed
    // directly.
    @Bean
    public ServiceRegistrationHolder getServiceRegistrationHolder() {
        return ServiceRegistrationHolder.createGenericHolder();
    }
}
