package com.vallalor.semantics.service.broker;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.semantics.api.contract.fieldConceptService.DeleteFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConceptFilter;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptResponse;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsResponse;
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptResponse;
import com.vallalor.semantics.api.contract.fieldConceptService.ValueSource;
import com.vallalor.semantics.api.contract.matchService.MatchFieldRequest;
import com.vallalor.semantics.api.contract.matchService.MatchFieldResponse;
import com.vallalor.semantics.api.contract.matchService.MatchValuesRequest;
import com.vallalor.semantics.api.contract.matchService.MatchValuesResponse;
import com.vallalor.semantics.api.contract.semanticsService.DeleteResponse;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsResponse;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsResponse;
import com.vallalor.semantics.api.contract.valueConceptService.ValueConceptFilter;
import com.vallalor.semantics.api.service.ISemanticsService;
import com.vallalor.semantics.service.LocalSemanticsService;
import com.vallalor.semantics.service.local.LocalSemanticServiceGrpcImpl;
import com.vallalor.semantics.service.remote.apirunners.RemoteSemanticService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.map.LRUMap;

/**
 * SemanticsServiceBroker supports data roles.
 * It maintains two kinds of services:
 * built-in domains and a local cache of the remote DRS per auth info.
 */
public class SemanticsServiceBroker implements ISemanticsService
{
    /**
     * URIs matching this pattern are built-in and are served by the built-in local service.
     * String.matches needs the whole URI to match, so the URI must start with "global" or
     * "ontologies/1/".
     */
    private static final String BUILT_IN_FIELDCONCEPT_PATTERN = "(global|ontologies/1/).*";
    /**
     * A custom domain is downloaded into the local cache only when its remote value count is above
     * zero and below this limit.
     */
    private static final int VALUE_SIZE_DOWNLOAD_CEIL = 500000;
    /**
     * Match requests with at most this many distinct values go straight to the remote DRS instead
     * of downloading the domain.
     */
    private static final int VALUE_SIZE_UPLOAD_CEIL = 5000;
    /**
     * At most this many auth infos keep an entry. When the map is full, LRUMap evicts the least
     * recently used one.
     */
    private static final int CACHE_SIZE = 3;
    /**
     * Capacity of the map that replaces the cache once data role caching is turned off.
     */
    private static final int CACHE_SIZE_IF_NO_DATA_ROLE = 100;

    /**
     * Pairs one auth info's remote client with the local service that caches its field concepts
     * and values.
     */
    private class SemanticServiceCache
    {
        public RemoteSemanticService remoteService;
        public LocalSemanticsService localService;

        public SemanticServiceCache(RemoteSemanticService remoteService, LocalSemanticsService localService)
        {
            this.remoteService = remoteService;
            this.localService = localService;
        }
    }

    /**
     * Shared by all callers and never keyed by auth info.
     */
    private final ISemanticsService builtInCache = LocalSemanticsService.INSTANCE;
    /**
     * The synchronized wrapper is needed because LRUMap is not thread-safe and even get reorders
     * its entries.
     */
    private Map<VizportalAuthInfo, SemanticServiceCache> remoteCaches = Collections.synchronizedMap(new LRUMap<VizportalAuthInfo, SemanticServiceCache>(CACHE_SIZE));
    private Function<VizportalAuthInfo, RemoteSemanticService> mockRemoteSemanticService;
    private boolean dataRoleCacheEnabled = true;

    // singleton
    public static volatile SemanticsServiceBroker INSTANCE = null;

    /**
     * Creates the broker on first call. The second null check inside the lock keeps two racing
     * threads from both constructing it.
     */
    public static SemanticsServiceBroker getInstance()
    {
        if (INSTANCE == null) 
        {
            synchronized (SemanticsServiceBroker.class) 
            {
                if (INSTANCE == null) 
                {
                    INSTANCE = new SemanticsServiceBroker();
                }
            }
        }
        return INSTANCE;
    }

    private SemanticsServiceBroker()
    {
        init();
    }

    private void init()
    {
        // Intentional no-op.
    }

    public void shutdown()
    {
        // Intentional no-op.
    }

    /**
     * Copies the values of every built-in field concept into the built-in cache, reading from the
     * built-in gRPC service with no auth info.
     */
    private void loadBuiltInRoles()
    {
        ListFieldConceptsRequest request = new ListFieldConceptsRequest(null, Long.MAX_VALUE, null);
        ListFieldConceptsResponse response = LocalSemanticServiceGrpcImpl.getInstance().listFieldConcepts(request);
        for (FieldConcept fieldConcept : response.fieldConcepts)
        {
             downloadRemoteDomains(fieldConcept.uri, LocalSemanticServiceGrpcImpl.getInstance(), builtInCache, null, false, null);
        }
    }

    /**
     * Turning caching off replaces the map and drops every entry. Turning it back on keeps the
     * current map and its larger capacity.
     */
    public void setDataRoleCacheEnabled(boolean dataRoleCacheEnabled)
    {
        if (this.dataRoleCacheEnabled && !dataRoleCacheEnabled)
        {
            // purge existing cache
            remoteCaches = Collections.synchronizedMap(new LRUMap<VizportalAuthInfo, SemanticServiceCache>(CACHE_SIZE_IF_NO_DATA_ROLE));
        }
        this.dataRoleCacheEnabled = dataRoleCacheEnabled;
    }

    // use the mocked remote semantic service if set, otherwise the real one
    public void configMockRemoteSerivce(Function<VizportalAuthInfo, RemoteSemanticService> mockRemoteSemanticService)
    {
        this.mockRemoteSemanticService = mockRemoteSemanticService;
    }

    /**
     * Returns the remote client for this auth info, storing it with a new empty local cache on
     * first use. A null auth info gives null.
     */
    private RemoteSemanticService getRemoteSemanticService(VizportalAuthInfo authInfo)
    {
        if (authInfo == null)
        {
            return null;
        }

        SemanticServiceCache cacheEntry = remoteCaches.get(authInfo);
        if (cacheEntry != null)
        {
            return cacheEntry.remoteService;
        }

        // When a mock factory is configured it replaces the real client, and it must not return
        // null.
        RemoteSemanticService remoteService = mockRemoteSemanticService != null ?
                mockRemoteSemanticService.apply(authInfo) :
                new RemoteSemanticService(authInfo);
        Preconditions.checkNotNull(remoteService);
        // A local cache service is created for each RemoteSemanticService.
        getLocalCache(authInfo, remoteService);
        return remoteService;
    }

    /**
     * Returns the local cache for this auth info, creating an entry if none is stored. Each local
     * cache gets its own random name.
     */
    private LocalSemanticsService getLocalCache(VizportalAuthInfo authInfo, RemoteSemanticService remoteService)
    {
        return remoteCaches.computeIfAbsent(authInfo, key -> new SemanticServiceCache(remoteService, new LocalSemanticsService(UUID.randomUUID().toString()))).localService;
    }


    /**
     * ListFieldConcepts logic
     *   if the request is for built-in domains only, return built-in domains
     *   otherwise, merge built-in domains and custom domains from the remote DRS
     *   and refresh cached custom domain definitions that are out of date
     */
    @Override
    public ListFieldConceptsResponse listFieldConcepts(ListFieldConceptsRequest listFieldConceptsRequest)
    {
    	List<FieldConcept> fieldConcepts = new ArrayList<>();
        // Built-in concepts always come first and are returned even without auth info.
        List<FieldConcept> builtInFieldConcepts = builtInCache.listFieldConcepts(listFieldConceptsRequest).fieldConcepts;
        fieldConcepts.addAll(builtInFieldConcepts);
                
        if(listFieldConceptsRequest.isBuiltIn) {
        	return new ListFieldConceptsResponse(fieldConcepts);
        }
        
        
        VizportalAuthInfo authInfo = listFieldConceptsRequest.getAuthInfo();
        // With no auth info there is no remote client, so the result holds only built-in concepts.
        RemoteSemanticService remoteService = getRemoteSemanticService(authInfo);
                
        if (remoteService != null)
        {
        	// Built-in URIs are dropped from the remote list so they are not listed twice.
        	List<FieldConcept> customFieldConcepts = remoteService.listFieldConcepts(listFieldConceptsRequest).
                fieldConcepts.stream().filter((fc) -> !isBuiltInFieldConcept(fc.uri)).collect(Collectors.toList());        
            
            fieldConcepts.addAll(customFieldConcepts);
            if (authInfo != null && dataRoleCacheEnabled)
            {
                ISemanticsService cache = getLocalCache(authInfo, remoteService);
                for (FieldConcept customConcept : customFieldConcepts)
                {
                	FieldConcept cachedFieldConcept = getFieldConceptFromService(customConcept.uri, cache, authInfo);
                    // A cached concept is refreshed when it is missing or its updatedAt differs
                    // from the remote copy. The refresh stores the definition only, without
                    // values.
                    if (!isCachedFieldConceptUpToDate(cachedFieldConcept, customConcept))
                    {
                    	//if the field concept is not up to date, we insert the field concept(refresh)
                    	InsertFieldConceptRequest insertRequest = new InsertFieldConceptRequest(customConcept, authInfo);
                    	cache.insertFieldConcept(insertRequest);              
                    }
                }
            }
        }

        return new ListFieldConceptsResponse(fieldConcepts);
    }

    @Override
    public InsertFieldConceptResponse insertFieldConcept(InsertFieldConceptRequest insertFieldConceptRequest)
    {
        RemoteSemanticService remoteService = getRemoteSemanticService(insertFieldConceptRequest.getAuthInfo());
        return remoteService.insertFieldConcept(insertFieldConceptRequest);
    }
    

    /**
     * After a remote update, the cached copy of that concept is deleted, so the next read fetches
     * it again.
     */
    public UpdateFieldConceptResponse updateFieldConcept(UpdateFieldConceptRequest updateFieldConceptRequest)
    {
        RemoteSemanticService remoteService = getRemoteSemanticService(updateFieldConceptRequest.getAuthInfo());
        UpdateFieldConceptResponse response = remoteService.updateFieldConcept(updateFieldConceptRequest);
        String fieldConceptUri = response.fieldConcept.uri;
        clearInvalidRemoteCache(fieldConceptUri, updateFieldConceptRequest.getAuthInfo());
        return response;
    }
    
    public DeleteResponse deleteFieldConcept(DeleteFieldConceptRequest deleteFieldConceptRequest)
    {
    	VizportalAuthInfo authInfo = deleteFieldConceptRequest.getAuthInfo();
    	//always delete from DRS and then from cache
        RemoteSemanticService remoteService = getRemoteSemanticService(authInfo);
        // The remote delete comes first. The cache entry is removed only if the remote found the
        // concept.
        DeleteResponse response = remoteService.deleteFieldConcept(deleteFieldConceptRequest);
        
        if (response.found && authInfo != null && dataRoleCacheEnabled)
        {
        	getLocalCache(authInfo, remoteService).deleteFieldConcept(deleteFieldConceptRequest);        	
        }
        
        return response;
    }


    @Override
    public ListValueConceptsResponse listValueConcepts(ListValueConceptsRequest listValueConceptsRequest)
    {
        VizportalAuthInfo authInfo = listValueConceptsRequest.getAuthInfo();
        // Only a filter with exactly one URI is supported. Any other count, including zero, throws
        // UnsupportedOperationException.
        if (listValueConceptsRequest.valueConceptFilter.fieldConceptUris.size() == 1)
        {
            String fieldConceptUri = listValueConceptsRequest.valueConceptFilter.fieldConceptUris.get(0);
            if (isBuiltInFieldConcept(fieldConceptUri))
            {
                return builtInCache.listValueConcepts(listValueConceptsRequest);
            }

            //for data role            
            RemoteSemanticService remoteService = getRemoteSemanticService(authInfo);
            if (remoteService == null)
            {
                throw new AuthenticationException("User has not signed in or session expired.");
            }
            // use the local cache only when it is enabled
            if (authInfo != null && dataRoleCacheEnabled)
            {
                LocalSemanticsService cache = getLocalCache(authInfo, remoteService);
                boolean cacheHit = false;                
				// It is a hit for a sampling request with non-empty cached samples, or for any
				// request when a value source is cached.
				FieldConcept cachedFieldConcept = getFieldConceptFromService(fieldConceptUri, cache, authInfo);

                //cache is valid if there exist sample values (if sampling request) or a value source is cached
				//Otherwise download all domain values
                	if (cachedFieldConcept != null && 
							((listValueConceptsRequest.isSamplingRequest && cachedFieldConcept.sampleValues != null && !cachedFieldConcept.sampleValues.isEmpty()) ||
							(cachedFieldConcept.valueSource != null)))
                	{
						cacheHit = true;
						return cache.listValueConcepts(listValueConceptsRequest);
					}
                // cache is invalid, Download domains from remote
                else if (listValueConceptsRequest.isSamplingRequest || shouldDownloadRemoteDomains(fieldConceptUri, remoteService, authInfo))
                {
                    // Reached for any sampling request, or for a full request whose remote count
                    // is 1 to 499,999. A sampling download stores up to responseSize values as
                    // samples.
                    if (downloadRemoteDomains(fieldConceptUri, remoteService, cache, listValueConceptsRequest.responseSize, listValueConceptsRequest.isSamplingRequest, authInfo))
                    {
                        // domains is cached, return it
                        return cache.listValueConcepts(listValueConceptsRequest);
                    }     
                }
                else if (cacheHit)
                {
                    //clear local cache
                    clearInvalidRemoteCache(fieldConceptUri, authInfo);
                }
            }
            // Used when caching is off or the download stored nothing.
            return remoteService.listValueConcepts(listValueConceptsRequest);
        }
        throw new UnsupportedOperationException();
    }
    

    @Override
    public CountValueConceptsResponse countValueConcepts(CountValueConceptsRequest countValueConceptsRequest)
    {
        // Same single-URI rule as listValueConcepts, and the cache is never consulted.
        if (countValueConceptsRequest.valueConceptFilter.fieldConceptUris.size() == 1)
        {
            String fieldConceptUri = countValueConceptsRequest.valueConceptFilter.fieldConceptUris.get(0);
            if (isBuiltInFieldConcept(fieldConceptUri))
            {
                return builtInCache.countValueConcepts(countValueConceptsRequest);
            }

            // sending request directly to remote service, bypassing the local cache
            RemoteSemanticService remoteService = getRemoteSemanticService(countValueConceptsRequest.getAuthInfo());
            return remoteService.countValueConcepts(countValueConceptsRequest);
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public MatchFieldResponse matchField(MatchFieldRequest matchFieldRequest)
    {
        // Match field only looks at built-in domains
        return builtInCache.matchField(matchFieldRequest);
    }

    /**
     * Match values has two flows: cached vs non-cached.
     * Built-in domains are matched by the built-in service.
     * Custom domains are matched by the local cache when their values are cached,
     * otherwise by the remote DRS, downloading large domains into the cache first.
     */
    @Override
    public MatchValuesResponse matchValues(MatchValuesRequest matchValuesRequest)
    {
        String fieldConceptUri = matchValuesRequest.fieldConceptUri;
        // for built-in domains, delegate to LocalSemanticsService instance
        if (isBuiltInFieldConcept(fieldConceptUri))
        {
            return builtInCache.matchValues(matchValuesRequest);
        }

        //for data role
        VizportalAuthInfo authInfo = matchValuesRequest.getAuthInfo();       
        RemoteSemanticService remoteService = getRemoteSemanticService(authInfo);
        // user is not logged in
        if (remoteService == null)
        {
            // A null auth info also ends here, since no remote client is created for it.
            throw new AuthenticationException("User has not signed in or session expired.");
        }
        // use the local cache only when it is enabled
        if (authInfo != null && dataRoleCacheEnabled)
        {
        	LocalSemanticsService cache = getLocalCache(authInfo, remoteService);
        	boolean cacheHit = false;
            
			FieldConcept cachedFieldConcept = 	
					getFieldConceptFromService(fieldConceptUri, cache, authInfo);        
			
			// Only a cached value source counts as a hit. Cached sample values alone are not
			// matched against.
			if (cachedFieldConcept != null && cachedFieldConcept.valueSource != null) {
				//upon cache hit, delegate to local cache
				return cache.matchValues(matchValuesRequest);
			}
			else if (matchValuesRequest.distinctValues.size() <= VALUE_SIZE_UPLOAD_CEIL)
			{
				//a matchValuesRequest with size > VALUE_SIZE_UPLOAD_CEIL will routed to download domains
				return remoteService.matchValues(matchValuesRequest);
			}
			else if (shouldDownloadRemoteDomains(fieldConceptUri, remoteService, authInfo))
			{	
				// Reached only for more than VALUE_SIZE_UPLOAD_CEIL values, e.g. 6,000, and a
				// remote domain of 1 to 499,999 values. The whole domain is downloaded, not a
				// sample.
				if(downloadRemoteDomains(fieldConceptUri, remoteService, cache, null, false, authInfo))
				{
					// domains is cached, delegates to local cache
					return cache.matchValues(matchValuesRequest);
				}
			}
			else if (cacheHit)
			{
				//matching domain is too big and we have definition-only cache
				clearInvalidRemoteCache(fieldConceptUri, authInfo);
			}

        }
        // delegates to DRS
        return remoteService.matchValues(matchValuesRequest);
    }


    /**
     * Returns the concept with exactly this URI, or null when the service lists none. A non-empty
     * list is expected to contain the URI, otherwise get() throws NoSuchElementException.
     */
    private FieldConcept getFieldConceptFromService(String fieldConceptUri,ISemanticsService service, VizportalAuthInfo authInfo)
    {
        FieldConceptFilter filter = new FieldConceptFilter(null, null, null, ImmutableList.of(fieldConceptUri), null);
		ListFieldConceptsRequest listRequest = new ListFieldConceptsRequest(filter, Long.MAX_VALUE, authInfo);
        ListFieldConceptsResponse listResponse = service.listFieldConcepts(listRequest);
        if ((listResponse.fieldConcepts != null && listResponse.fieldConcepts.size() > 0))
        {
            return listResponse.fieldConcepts.stream().filter(f -> f.uri.equals(fieldConceptUri)).findFirst().get();
        }
        return null;
    }

    /**
     * Compares the cached copy with the copy listed by the given service.
     */
    private boolean isCachedFieldConceptUpToDate(String fieldConceptUri, ISemanticsService service, VizportalAuthInfo authInfo)
            throws VizportalAuthenticationException
    {
        FieldConcept cachedFieldConcept = getFieldConceptFromService(fieldConceptUri, remoteCaches.get(authInfo).localService, authInfo);
        FieldConcept remoteFieldConcept = getFieldConceptFromService(fieldConceptUri, service, authInfo);
        return isCachedFieldConceptUpToDate(cachedFieldConcept, remoteFieldConcept);
    }
    
    /**
     * Two nulls count as up to date and exactly one null as stale. Otherwise both URI and
     * updatedAt must be equal.
     */
    private boolean isCachedFieldConceptUpToDate(FieldConcept remoteFieldConcept, FieldConcept cachedFieldConcept)
    {        
        if ((remoteFieldConcept == null && cachedFieldConcept != null) || (remoteFieldConcept != null && cachedFieldConcept == null))
        {
            return false;
        }
        if (remoteFieldConcept == null && cachedFieldConcept == null)
        {
            return true;
        }

        return cachedFieldConcept.uri.equals(remoteFieldConcept.uri) && cachedFieldConcept.updatedAt.equals(remoteFieldConcept.updatedAt);
    }        
    
    /**
     * Counts all values of one field concept on the given service.
     */
    private long getDomainValueCount(String fieldConceptUri, ISemanticsService service, VizportalAuthInfo authInfo)
    {
        ValueConceptFilter valueConceptFilter = new ValueConceptFilter(ImmutableList.of(fieldConceptUri), null, null, null);
        return service.countValueConcepts(new CountValueConceptsRequest(valueConceptFilter, authInfo)).count;
    }

    private boolean shouldDownloadRemoteDomains(String fieldConceptUri, ISemanticsService service, VizportalAuthInfo authInfo)
    {
        long remoteDomainCount = getDomainValueCount(fieldConceptUri, service, authInfo);
        // For example, 0 or 500,000 values are not downloaded, while 499,999 are.
        return remoteDomainCount != 0 && remoteDomainCount < VALUE_SIZE_DOWNLOAD_CEIL;
    }

    /**
     * Downloads the domain values of a field concept from the given service
     * and writes the field concept with its values into the given cache.
     * Returns true if the cache accepted the field concept.
     */
    private boolean downloadRemoteDomains(String fieldConceptUri, ISemanticsService service, ISemanticsService cache, Long requestSize, boolean isSampling, VizportalAuthInfo authInfo)
    {
        ListFieldConceptsRequest listRequest = new ListFieldConceptsRequest(new FieldConceptFilter(null, null, null, ImmutableList
                .of(fieldConceptUri), null), Long.MAX_VALUE, authInfo);
        ListFieldConceptsResponse listResponse = null;        
    	//first try it local cache and prevent hitting remote DRS
    	listResponse = cache.listFieldConcepts(listRequest);
    	// An empty cache answer falls through to the service, so a definition already cached is
    	// reused without a remote call.
    	if (listResponse == null || listResponse.fieldConcepts == null || listResponse.fieldConcepts.isEmpty())
    	{
        	//else, go to remote DRS
    		listResponse = service.listFieldConcepts(listRequest);
    	}
        FieldConcept fieldConcept = null;
        if (listResponse.fieldConcepts != null && listResponse.fieldConcepts.size() > 0)
        {
            // one field concept uri corresponds with one field
            fieldConcept = listResponse.fieldConcepts.stream().filter(f -> f.uri.equals(fieldConceptUri)).findFirst().orElse(null);
        }
        // Without a definition there is nothing to attach values to, so nothing is cached.
        if (fieldConcept == null) return false;

        // A null requestSize asks for every value.
        ListValueConceptsRequest listValuesRequest = new ListValueConceptsRequest(
                new ValueConceptFilter(ImmutableList.of(fieldConceptUri), null, null, null), 
                requestSize == null ? Long.MAX_VALUE: requestSize, 
                isSampling, 
                authInfo);
        ListValueConceptsResponse listValuesResponse = service.listValueConcepts(listValuesRequest);

        // sampling values are stored as sample values, all other values as the value source

        FieldConcept cacheFieldConcept = new FieldConcept(fieldConcept.uri, fieldConcept.objectConceptUri,
                fieldConcept.name, fieldConcept.nameCharacteristics,
                fieldConcept.description, fieldConcept.parentFieldConceptUri,
                fieldConcept.dataTypes, fieldConcept.fieldRoles,
                fieldConcept.defaultFormats,fieldConcept.valuesCharacteristics,
                fieldConcept.ownerId,
                fieldConcept.createdAt, fieldConcept.updatedAt,
                isSampling ? null : new ValueSource(listValuesResponse.valueConcepts, null),
                isSampling ? listValuesResponse.valueConcepts : null,
                null);
                
        // The copy keeps the source's updatedAt, so the up-to-date check still matches after the
        // download. Values go into valueSource, or into sampleValues for a sampling request, never
        // both.
        InsertFieldConceptRequest insertRequest = new InsertFieldConceptRequest(cacheFieldConcept, authInfo);

        //write to local now
        InsertFieldConceptResponse response = cache.insertFieldConcept(insertRequest);
        // True only when the cache returned the inserted concept.
        if (response != null && response.fieldConcept != null)
        {
            return true;
        }
        return false;
    }


    /**
     * Clears the local cache entry of a single field concept.
     * Returns true if the entry was found in the cache.
     */
    private boolean clearInvalidRemoteCache(String fieldConceptUri, VizportalAuthInfo authInfo)
    {
    	
        // Does nothing and returns false when caching is off, there is no auth info or its cache
        // was evicted.
        SemanticServiceCache cacheEntry = authInfo == null ? null : remoteCaches.get(authInfo);
        if (cacheEntry != null && dataRoleCacheEnabled)
        {
       	    // Only the URI identifies the entry, so every other field is null.
       	    DeleteFieldConceptRequest deleteRequest =  new DeleteFieldConceptRequest(new FieldConcept(fieldConceptUri, null,
        		    null, null, null, null, null, null, null, null, null, null, null, null), authInfo);
        	DeleteResponse response = cacheEntry.localService.deleteFieldConcept(deleteRequest);
        	return response.found;
        }
        return false;
    }

    private boolean isBuiltInFieldConcept(String fieldConceptUri)
    {
        // Whole-string match, e.g. "global/x" is built-in but "x/global/y" is not.
        return fieldConceptUri.matches(BUILT_IN_FIELDCONCEPT_PATTERN);
    }


}
