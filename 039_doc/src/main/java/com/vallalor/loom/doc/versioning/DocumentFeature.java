package com.vallalor.loom.doc.versioning;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The DocumentFeature class defines the set of information required to track a particular feature in a Maestro Document.
 */
public class DocumentFeature {

    /**
     * The JSON property names here match the creator parameters below.
     */
    @JsonProperty("id")
    private final String id;

    @JsonProperty("featureName")
    private final String featureName;

    @JsonProperty("notSupportedMessages")
    private final List<String> notSupportedMessages;

    @JsonProperty("firstSoftwareVersionSupportedIn")
    private MaestroSoftwareVersion firstSoftwareVersionSupportedIn;

    @JsonProperty("minimumCompatibleSoftwareVersion")
    private MaestroSoftwareVersion minimumCompatibleSoftwareVersion;

    /**
     * The creator does not take minimumCompatibleSoftwareVersion. It starts as null and is set
     * through setMinimumCompatibleSoftwareVersion.
     */
    public DocumentFeature(@JsonProperty("id") String id,
                           @JsonProperty("featureName") String featureName,
                           @JsonProperty("firstSoftwareVersionSupportedIn") MaestroSoftwareVersion firstSoftwareVersionSupportedIn,
                           @JsonProperty("notSupportedMessages") List<String> notSupportedMessages) {
        this.id = id;
        this.featureName = featureName;
        this.firstSoftwareVersionSupportedIn = firstSoftwareVersionSupportedIn;
        this.notSupportedMessages = notSupportedMessages;
        this.minimumCompatibleSoftwareVersion = null;
    }

    /**
     * Shallow copy: the messages list and the version objects are shared with other, not
     * duplicated.
     */
    public DocumentFeature(DocumentFeature other) {
        this.id = other.id;
        this.featureName = other.featureName;
        this.firstSoftwareVersionSupportedIn = other.firstSoftwareVersionSupportedIn;
        this.notSupportedMessages = other.notSupportedMessages;
        this.minimumCompatibleSoftwareVersion = other.minimumCompatibleSoftwareVersion;
    }

    /**
     * Gets the id of the Document Feature.
     * @return the id of the Document Feature.
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the name of the Document Feature.
     * @return The name of the Document Feature.
     */
    public String getFeatureName() {
        return featureName;
    }

    /**
     * Gets the messages to show when the feature is not supported.
     * @return the messages to show when the feature is not supported.
     */
    public List<String> getNotSupportedMessages() {
        return notSupportedMessages;
    }

    /**
     * Gets the first software version that the feature is supported in.
     * @return the first software version that the feature is supported in.
     */
    public MaestroSoftwareVersion getFirstSoftwareVersionSupportedIn() {
        return firstSoftwareVersionSupportedIn;
    }

    /**
     * Gets the minimum version that the feature is supported in.
     * @return the minimum compatible software version.
     */
    public MaestroSoftwareVersion getMinimumCompatibleSoftwareVersion() {
        return minimumCompatibleSoftwareVersion;
    }

    /**
     * Sets a software version that the feature is backported to.
     * @param minimumCompatibleSoftwareVersion A single future version the feature is backported to.
     * @return The DocumentFeature we updated with backported version.
     */
    public DocumentFeature setMinimumCompatibleSoftwareVersion(MaestroSoftwareVersion minimumCompatibleSoftwareVersion) {
        // Mutates this instance and returns it for chaining. It does not touch equals or hashCode,
        // so it can be called on a feature already held in a HashSet.
        this.minimumCompatibleSoftwareVersion = minimumCompatibleSoftwareVersion;

        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DocumentFeature that = (DocumentFeature) o;
        // Equality uses id, featureName and firstSoftwareVersionSupportedIn. Messages and
        // minimumCompatibleSoftwareVersion are ignored. All three fields must be non-null or this
        // throws NullPointerException.
        return id.equals(that.id) &&
                featureName.equals(that.featureName) &&
                firstSoftwareVersionSupportedIn.equals(that.firstSoftwareVersionSupportedIn);
    }

    @Override
    public int hashCode() {
        // Leaving id out keeps this consistent with equals, because equal features always share
        // name and first version.
        int result = featureName.hashCode();
        result = 31 * result + firstSoftwareVersionSupportedIn.hashCode();
        return result;
    }
}
