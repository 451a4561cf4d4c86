package com.landetia.ds.ltg.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.landetia.ds.ltg.util.GeometryInfoAdapter;
import com.landetia.ds.ltg.util.PrincipalInfoAdapter;
import com.landetia.ds.ltg.util.RequestInfoAdapter;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link AccountingEvent}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableAccountingEvent.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableAccountingEvent implements AccountingEvent {
  private final String application;
  private final PrincipalInfoAdapter principalInfoAdapter;
  private final String authzApplication;
  private final String authzOrganization;
  private final String username;
  private final LocalDateTime reqTime;
  private final String resStatus;
  private final Duration resDuration;
  private final long resSize;
  // Nullable in storage, while the accessors wrap them in Optional. Null means absent.
  private final @Nullable LocalDateTime reqStartTime;
  private final @Nullable LocalDateTime reqEndTime;
  private final @Nullable GeometryInfoAdapter geometryInfoAdapter;
  // The derived fields are never null after construction, because each was checked when computed.
  private final Optional<String> reqGeom;
  private final Optional<Double> reqArea;
  private final RequestInfoAdapter requestInfoAdapter;
  private final String reqClientIp;
  private final String reqPath;
  private final Optional<String> reqUserAgent;
  private final Optional<String> reqReferrer;
  private final Optional<String> reqAccept;
  private final AccountingEventDetails details;
  // These values fit in a byte, which is why the byte stage fields in InitShim can be initialized
  // from these int constants without a cast.
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;

  // Takes only the ten stored attributes. The eleven derived ones (authzApplication through
  // details) are always computed here from the interface defaults, so every instance recomputes
  // them, whether it comes from the builder, a with-method or JSON.
  private ImmutableAccountingEvent(
      String application,
      PrincipalInfoAdapter principalInfoAdapter,
      LocalDateTime reqTime,
      String resStatus,
      Duration resDuration,
      long resSize,
      @Nullable LocalDateTime reqStartTime,
      @Nullable LocalDateTime reqEndTime,
      @Nullable GeometryInfoAdapter geometryInfoAdapter,
      RequestInfoAdapter requestInfoAdapter) {
    this.application = application;
    this.principalInfoAdapter = principalInfoAdapter;
    this.reqTime = reqTime;
    this.resStatus = resStatus;
    this.resDuration = resDuration;
    this.resSize = resSize;
    this.reqStartTime = reqStartTime;
    this.reqEndTime = reqEndTime;
    this.geometryInfoAdapter = geometryInfoAdapter;
    this.requestInfoAdapter = requestInfoAdapter;
    // The ten stored fields are assigned above before any derived value is computed. The defaults
    // are reached through methods on this object and can read stored accessors, which return the
    // fields directly. If these shim calls moved above the assignments, those defaults would see
    // null fields.
    this.authzApplication = initShim.authzApplication();
    this.authzOrganization = initShim.authzOrganization();
    this.username = initShim.username();
    this.reqGeom = initShim.reqGeom();
    this.reqArea = initShim.reqArea();
    this.reqClientIp = initShim.reqClientIp();
    this.reqPath = initShim.reqPath();
    this.reqUserAgent = initShim.reqUserAgent();
    this.reqReferrer = initShim.reqReferrer();
    this.reqAccept = initShim.reqAccept();
    this.details = initShim.details();
    // Dropping the shim once every derived field is set makes all accessors return the final
    // fields. Until then, an accessor called from inside a default routes through the shim, so
    // each derived value is computed at most once and a cycle is detected instead of recursing.
    this.initShim = null;
  }

  // This is declared after the constructor but still set before the constructor body runs, because
  // instance field initializers execute first. The constructor relies on it being non-null.
  // Volatile makes the null written at the end of construction visible to other threads reading
  // through the accessors. Transient keeps it out of Java serialization.
  private transient volatile InitShim initShim = new InitShim();

  // Holds the per-attribute state for computing derived attributes during construction. Each
  // attribute goes from STAGE_UNINITIALIZED to STAGE_INITIALIZING while its default runs, and to
  // STAGE_INITIALIZED when the default returns. Meeting STAGE_INITIALIZING again means a default
  // has asked, directly or through others, for its own value. The state is not synchronized.
  private final class InitShim {
    private byte authzApplicationBuildStage = STAGE_UNINITIALIZED;
    private String authzApplication;

    String authzApplication() {
      // Reentry while this attribute is still computing is a cycle. Failing here stops unbounded
      // recursion, and the message names every attribute still in progress. Each accessor below
      // follows the same pattern.
      if (authzApplicationBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (authzApplicationBuildStage == STAGE_UNINITIALIZED) {
        authzApplicationBuildStage = STAGE_INITIALIZING;
        // A null from the default is rejected, with the attribute name as the NullPointerException
        // message. If the default throws, the stage stays at STAGE_INITIALIZING and construction
        // fails with that exception.
        this.authzApplication = Objects.requireNonNull(authzApplicationInitialize(), "authzApplication");
        authzApplicationBuildStage = STAGE_INITIALIZED;
      }
      return this.authzApplication;
    }

    private byte authzOrganizationBuildStage = STAGE_UNINITIALIZED;
    private String authzOrganization;

    String authzOrganization() {
      if (authzOrganizationBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (authzOrganizationBuildStage == STAGE_UNINITIALIZED) {
        authzOrganizationBuildStage = STAGE_INITIALIZING;
        this.authzOrganization = Objects.requireNonNull(authzOrganizationInitialize(), "authzOrganization");
        authzOrganizationBuildStage = STAGE_INITIALIZED;
      }
      return this.authzOrganization;
    }

    private byte usernameBuildStage = STAGE_UNINITIALIZED;
    private String username;

    String username() {
      if (usernameBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (usernameBuildStage == STAGE_UNINITIALIZED) {
        usernameBuildStage = STAGE_INITIALIZING;
        this.username = Objects.requireNonNull(usernameInitialize(), "username");
        usernameBuildStage = STAGE_INITIALIZED;
      }
      return this.username;
    }

    private byte reqGeomBuildStage = STAGE_UNINITIALIZED;
    private Optional<String> reqGeom;

    Optional<String> reqGeom() {
      if (reqGeomBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (reqGeomBuildStage == STAGE_UNINITIALIZED) {
        reqGeomBuildStage = STAGE_INITIALIZING;
        this.reqGeom = Objects.requireNonNull(reqGeomInitialize(), "reqGeom");
        reqGeomBuildStage = STAGE_INITIALIZED;
      }
      return this.reqGeom;
    }

    private byte reqAreaBuildStage = STAGE_UNINITIALIZED;
    private Optional<Double> reqArea;

    Optional<Double> reqArea() {
      if (reqAreaBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (reqAreaBuildStage == STAGE_UNINITIALIZED) {
        reqAreaBuildStage = STAGE_INITIALIZING;
        this.reqArea = Objects.requireNonNull(reqAreaInitialize(), "reqArea");
        reqAreaBuildStage = STAGE_INITIALIZED;
      }
      return this.reqArea;
    }

    private byte reqClientIpBuildStage = STAGE_UNINITIALIZED;
    private String reqClientIp;

    String reqClientIp() {
      if (reqClientIpBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (reqClientIpBuildStage == STAGE_UNINITIALIZED) {
        reqClientIpBuildStage = STAGE_INITIALIZING;
        this.reqClientIp = Objects.requireNonNull(reqClientIpInitialize(), "reqClientIp");
        reqClientIpBuildStage = STAGE_INITIALIZED;
      }
      return this.reqClientIp;
    }

    private byte reqPathBuildStage = STAGE_UNINITIALIZED;
    private String reqPath;

    String reqPath() {
      if (reqPathBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (reqPathBuildStage == STAGE_UNINITIALIZED) {
        reqPathBuildStage = STAGE_INITIALIZING;
        this.reqPath = Objects.requireNonNull(reqPathInitialize(), "reqPath");
        reqPathBuildStage = STAGE_INITIALIZED;
      }
      return this.reqPath;
    }

    private byte reqUserAgentBuildStage = STAGE_UNINITIALIZED;
    private Optional<String> reqUserAgent;

    Optional<String> reqUserAgent() {
      if (reqUserAgentBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (reqUserAgentBuildStage == STAGE_UNINITIALIZED) {
        reqUserAgentBuildStage = STAGE_INITIALIZING;
        this.reqUserAgent = Objects.requireNonNull(reqUserAgentInitialize(), "reqUserAgent");
        reqUserAgentBuildStage = STAGE_INITIALIZED;
      }
      return this.reqUserAgent;
    }

    private byte reqReferrerBuildStage = STAGE_UNINITIALIZED;
    private Optional<String> reqReferrer;

    Optional<String> reqReferrer() {
      if (reqReferrerBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (reqReferrerBuildStage == STAGE_UNINITIALIZED) {
        reqReferrerBuildStage = STAGE_INITIALIZING;
        this.reqReferrer = Objects.requireNonNull(reqReferrerInitialize(), "reqReferrer");
        reqReferrerBuildStage = STAGE_INITIALIZED;
      }
      return this.reqReferrer;
    }

    private byte reqAcceptBuildStage = STAGE_UNINITIALIZED;
    private Optional<String> reqAccept;

    Optional<String> reqAccept() {
      if (reqAcceptBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (reqAcceptBuildStage == STAGE_UNINITIALIZED) {
        reqAcceptBuildStage = STAGE_INITIALIZING;
        this.reqAccept = Objects.requireNonNull(reqAcceptInitialize(), "reqAccept");
        reqAcceptBuildStage = STAGE_INITIALIZED;
      }
      return this.reqAccept;
    }

    private byte detailsBuildStage = STAGE_UNINITIALIZED;
    private AccountingEventDetails details;

    AccountingEventDetails details() {
      if (detailsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (detailsBuildStage == STAGE_UNINITIALIZED) {
        detailsBuildStage = STAGE_INITIALIZING;
        this.details = Objects.requireNonNull(detailsInitialize(), "details");
        detailsBuildStage = STAGE_INITIALIZED;
      }
      return this.details;
    }

    /**
     * Lists every attribute whose stage is STAGE_INITIALIZING at the point of failure, in
     * declaration order rather than call order. For example, if the default for details reads
     * username and the default for username reads details, the message ends with [username,
     * details].
     */
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (authzApplicationBuildStage == STAGE_INITIALIZING) attributes.add("authzApplication");
      if (authzOrganizationBuildStage == STAGE_INITIALIZING) attributes.add("authzOrganization");
      if (usernameBuildStage == STAGE_INITIALIZING) attributes.add("username");
      if (reqGeomBuildStage == STAGE_INITIALIZING) attributes.add("reqGeom");
      if (reqAreaBuildStage == STAGE_INITIALIZING) attributes.add("reqArea");
      if (reqClientIpBuildStage == STAGE_INITIALIZING) attributes.add("reqClientIp");
      if (reqPathBuildStage == STAGE_INITIALIZING) attributes.add("reqPath");
      if (reqUserAgentBuildStage == STAGE_INITIALIZING) attributes.add("reqUserAgent");
      if (reqReferrerBuildStage == STAGE_INITIALIZING) attributes.add("reqReferrer");
      if (reqAcceptBuildStage == STAGE_INITIALIZING) attributes.add("reqAccept");
      if (detailsBuildStage == STAGE_INITIALIZING) attributes.add("details");
      return "Cannot build AccountingEvent, attribute initializers form cycle" + attributes;
    }
  }

  // Each of these methods runs the interface's default body. The constructor stores its result, so
  // later accessor calls do not run the default again.
  private String authzApplicationInitialize() {
    return AccountingEvent.super.authzApplication();
  }

  private String authzOrganizationInitialize() {
    return AccountingEvent.super.authzOrganization();
  }

  private String usernameInitialize() {
    return AccountingEvent.super.username();
  }

  private Optional<String> reqGeomInitialize() {
    return AccountingEvent.super.reqGeom();
  }

  private Optional<Double> reqAreaInitialize() {
    return AccountingEvent.super.reqArea();
  }

  private String reqClientIpInitialize() {
    return AccountingEvent.super.reqClientIp();
  }

  private String reqPathInitialize() {
    return AccountingEvent.super.reqPath();
  }

  private Optional<String> reqUserAgentInitialize() {
    return AccountingEvent.super.reqUserAgent();
  }

  private Optional<String> reqReferrerInitialize() {
    return AccountingEvent.super.reqReferrer();
  }

  private Optional<String> reqAcceptInitialize() {
    return AccountingEvent.super.reqAccept();
  }

  private AccountingEventDetails detailsInitialize() {
    return AccountingEvent.super.details();
  }

  /**
   * @return The value of the {@code application} attribute
   */
  @JsonProperty("application")
  @Override
  public String application() {
    return application;
  }

  /**
   * @return The value of the {@code principalInfoAdapter} attribute
   */
  @JsonProperty("principalInfoAdapter")
  @JsonIgnore
  @Override
  public PrincipalInfoAdapter principalInfoAdapter() {
    return principalInfoAdapter;
  }

  /**
   * @return The value of the {@code authzApplication} attribute
   */
  @JsonProperty("authzApplication")
  @Override
  public String authzApplication() {
    // Reading the volatile shim once into a local keeps the null check and the call on the same
    // reference. While the shim exists the value comes from it; afterwards the final field is
    // returned.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.authzApplication()
        : this.authzApplication;
  }

  /**
   * @return The value of the {@code authzOrganization} attribute
   */
  @JsonProperty("authzOrganization")
  @Override
  public String authzOrganization() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.authzOrganization()
        : this.authzOrganization;
  }

  /**
   * @return The value of the {@code username} attribute
   */
  @JsonProperty("username")
  @Override
  public String username() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.username()
        : this.username;
  }

  /**
   * @return The value of the {@code reqTime} attribute
   */
  @JsonProperty("reqTime")
  @Override
  public LocalDateTime reqTime() {
    return reqTime;
  }

  /**
   * @return The value of the {@code resStatus} attribute
   */
  @JsonProperty("resStatus")
  @Override
  public String resStatus() {
    return resStatus;
  }

  /**
   * @return The value of the {@code resDuration} attribute
   */
  @JsonProperty("resDuration")
  @Override
  public Duration resDuration() {
    return resDuration;
  }

  /**
   * @return The value of the {@code resSize} attribute
   */
  @JsonProperty("resSize")
  @Override
  public long resSize() {
    return resSize;
  }

  /**
   * @return The value of the {@code reqStartTime} attribute
   */
  @JsonProperty("reqStartTime")
  @Override
  public Optional<LocalDateTime> reqStartTime() {
    // Absent is stored as null and wrapped anew on every call.
    return Optional.ofNullable(reqStartTime);
  }

  /**
   * @return The value of the {@code reqEndTime} attribute
   */
  @JsonProperty("reqEndTime")
  @Override
  public Optional<LocalDateTime> reqEndTime() {
    return Optional.ofNullable(reqEndTime);
  }

  /**
   * @return The value of the {@code geometryInfoAdapter} attribute
   */
  @JsonProperty("geometryInfoAdapter")
  @JsonIgnore
  @Override
  public Optional<GeometryInfoAdapter> geometryInfoAdapter() {
    return Optional.ofNullable(geometryInfoAdapter);
  }

  /**
   * @return The value of the {@code reqGeom} attribute
   */
  @JsonProperty("reqGeom")
  @Override
  public Optional<String> reqGeom() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.reqGeom()
        : this.reqGeom;
  }

  /**
   * @return The value of the {@code reqArea} attribute
   */
  @JsonProperty("reqArea")
  @Override
  public Optional<Double> reqArea() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.reqArea()
        : this.reqArea;
  }

  /**
   * @return The value of the {@code requestInfoAdapter} attribute
   */
  @JsonProperty("requestInfoAdapter")
  @JsonIgnore
  @Override
  public RequestInfoAdapter requestInfoAdapter() {
    return requestInfoAdapter;
  }

  /**
   * @return The value of the {@code reqClientIp} attribute
   */
  @JsonProperty("reqClientIp")
  @Override
  public String reqClientIp() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.reqClientIp()
        : this.reqClientIp;
  }

  /**
   * @return The value of the {@code reqPath} attribute
   */
  @JsonProperty("reqPath")
  @Override
  public String reqPath() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.reqPath()
        : this.reqPath;
  }

  /**
   * @return The value of the {@code reqUserAgent} attribute
   */
  @JsonProperty("reqUserAgent")
  @Override
  public Optional<String> reqUserAgent() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.reqUserAgent()
        : this.reqUserAgent;
  }

  /**
   * @return The value of the {@code reqReferrer} attribute
   */
  @JsonProperty("reqReferrer")
  @Override
  public Optional<String> reqReferrer() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.reqReferrer()
        : this.reqReferrer;
  }

  /**
   * @return The value of the {@code reqAccept} attribute
   */
  @JsonProperty("reqAccept")
  @Override
  public Optional<String> reqAccept() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.reqAccept()
        : this.reqAccept;
  }

  /**
   * @return The value of the {@code details} attribute
   */
  @JsonProperty("details")
  @Override
  public AccountingEventDetails details() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.details()
        : this.details;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AccountingEvent#application() application} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for application
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAccountingEvent withApplication(String value) {
    // For a null value, equals returns false, so the requireNonNull below still rejects it. The
    // copy's derived attributes are recomputed by the constructor from the new stored values, not
    // carried over.
    if (this.application.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "application");
    return new ImmutableAccountingEvent(
        newValue,
        this.principalInfoAdapter,
        this.reqTime,
        this.resStatus,
        this.resDuration,
        this.resSize,
        this.reqStartTime,
        this.reqEndTime,
        this.geometryInfoAdapter,
        this.requestInfoAdapter);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AccountingEvent#principalInfoAdapter() principalInfoAdapter} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for principalInfoAdapter
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAccountingEvent withPrincipalInfoAdapter(PrincipalInfoAdapter value) {
    // Reference comparison only, so an equal but distinct adapter still produces a new instance.
    if (this.principalInfoAdapter == value) return this;
    PrincipalInfoAdapter newValue = Objects.requireNonNull(value, "principalInfoAdapter");
    return new ImmutableAccountingEvent(
        this.application,
        newValue,
        this.reqTime,
        this.resStatus,
        this.resDuration,
        this.resSize,
        this.reqStartTime,
        this.reqEndTime,
        this.geometryInfoAdapter,
        this.requestInfoAdapter);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AccountingEvent#reqTime() reqTime} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for reqTime
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAccountingEvent withReqTime(LocalDateTime value) {
    // LocalDateTime is compared by reference here, so an equal time held in a different object
    // still yields a copy.
    if (this.reqTime == value) return this;
    LocalDateTime newValue = Objects.requireNonNull(value, "reqTime");
    return new ImmutableAccountingEvent(
        this.application,
        this.principalInfoAdapter,
        newValue,
        this.resStatus,
        this.resDuration,
        this.resSize,
        this.reqStartTime,
        this.reqEndTime,
        this.geometryInfoAdapter,
        this.requestInfoAdapter);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AccountingEvent#resStatus() resStatus} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for resStatus
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAccountingEvent withResStatus(String value) {
    if (this.resStatus.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "resStatus");
    return new ImmutableAccountingEvent(
        this.application,
        this.principalInfoAdapter,
        this.reqTime,
        newValue,
        this.resDuration,
        this.resSize,
        this.reqStartTime,
        this.reqEndTime,
        this.geometryInfoAdapter,
        this.requestInfoAdapter);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AccountingEvent#resDuration() resDuration} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for resDuration
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAccountingEvent withResDuration(Duration value) {
    // As with reqTime, an equal Duration in a different object still yields a copy.
    if (this.resDuration == value) return this;
    Duration newValue = Objects.requireNonNull(value, "resDuration");
    return new ImmutableAccountingEvent(
        this.application,
        this.principalInfoAdapter,
        this.reqTime,
        this.resStatus,
        newValue,
        this.resSize,
        this.reqStartTime,
        this.reqEndTime,
        this.geometryInfoAdapter,
        this.requestInfoAdapter);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AccountingEvent#resSize() resSize} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for resSize
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAccountingEvent withResSize(long value) {
    // A primitive compared by value, so there is no null check. Any long, including negative
    // values, is accepted.
    if (this.resSize == value) return this;
    return new ImmutableAccountingEvent(
        this.application,
        this.principalInfoAdapter,
        this.reqTime,
        this.resStatus,
        this.resDuration,
        value,
        this.reqStartTime,
        this.reqEndTime,
        this.geometryInfoAdapter,
        this.requestInfoAdapter);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link AccountingEvent#reqStartTime() reqStartTime} attribute.
   * @param value The value for reqStartTime
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAccountingEvent withReqStartTime(LocalDateTime value) {
    // The null check comes before the comparison, so null is rejected even when the stored value
    // is also absent.
    LocalDateTime newValue = Objects.requireNonNull(value, "reqStartTime");
    if (this.reqStartTime == newValue) return this;
    return new ImmutableAccountingEvent(
        this.application,
        this.principalInfoAdapter,
        this.reqTime,
        this.resStatus,
        this.resDuration,
        this.resSize,
        newValue,
        this.reqEndTime,
        this.geometryInfoAdapter,
        this.requestInfoAdapter);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link AccountingEvent#reqStartTime() reqStartTime} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for reqStartTime
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAccountingEvent withReqStartTime(Optional<? extends LocalDateTime> optional) {
    // An empty Optional clears the attribute. If it is already absent, this is returned. A null
    // Optional itself fails in orElse with a NullPointerException.
    @Nullable LocalDateTime value = optional.orElse(null);
    if (this.reqStartTime == value) return this;
    return new ImmutableAccountingEvent(
        this.application,
        this.principalInfoAdapter,
        this.reqTime,
        this.resStatus,
        this.resDuration,
        this.resSize,
        value,
        this.reqEndTime,
        this.geometryInfoAdapter,
        this.requestInfoAdapter);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link AccountingEvent#reqEndTime() reqEndTime} attribute.
   * @param value The value for reqEndTime
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAccountingEvent withReqEndTime(LocalDateTime value) {
    LocalDateTime newValue = Objects.requireNonNull(value, "reqEndTime");
    if (this.reqEndTime == newValue) return this;
    return new ImmutableAccountingEvent(
        this.application,
        this.principalInfoAdapter,
        this.reqTime,
        this.resStatus,
        this.resDuration,
        this.resSize,
        this.reqStartTime,
        newValue,
        this.geometryInfoAdapter,
        this.requestInfoAdapter);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link AccountingEvent#reqEndTime() reqEndTime} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for reqEndTime
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAccountingEvent withReqEndTime(Optional<? extends LocalDateTime> optional) {
    @Nullable LocalDateTime value = optional.orElse(null);
    if (this.reqEndTime == value) return this;
    return new ImmutableAccountingEvent(
        this.application,
        this.principalInfoAdapter,
        this.reqTime,
        this.resStatus,
        this.resDuration,
        this.resSize,
        this.reqStartTime,
        value,
        this.geometryInfoAdapter,
        this.requestInfoAdapter);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link AccountingEvent#geometryInfoAdapter() geometryInfoAdapter} attribute.
   * @param value The value for geometryInfoAdapter
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAccountingEvent withGeometryInfoAdapter(GeometryInfoAdapter value) {
    GeometryInfoAdapter newValue = Objects.requireNonNull(value, "geometryInfoAdapter");
    if (this.geometryInfoAdapter == newValue) return this;
    return new ImmutableAccountingEvent(
        this.application,
        this.principalInfoAdapter,
        this.reqTime,
        this.resStatus,
        this.resDuration,
        this.resSize,
        this.reqStartTime,
        this.reqEndTime,
        newValue,
        this.requestInfoAdapter);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link AccountingEvent#geometryInfoAdapter() geometryInfoAdapter} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for geometryInfoAdapter
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAccountingEvent withGeometryInfoAdapter(Optional<? extends GeometryInfoAdapter> optional) {
    @Nullable GeometryInfoAdapter value = optional.orElse(null);
    if (this.geometryInfoAdapter == value) return this;
    return new ImmutableAccountingEvent(
        this.application,
        this.principalInfoAdapter,
        this.reqTime,
        this.resStatus,
        this.resDuration,
        this.resSize,
        this.reqStartTime,
        this.reqEndTime,
        value,
        this.requestInfoAdapter);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AccountingEvent#requestInfoAdapter() requestInfoAdapter} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for requestInfoAdapter
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAccountingEvent withRequestInfoAdapter(RequestInfoAdapter value) {
    if (this.requestInfoAdapter == value) return this;
    RequestInfoAdapter newValue = Objects.requireNonNull(value, "requestInfoAdapter");
    return new ImmutableAccountingEvent(
        this.application,
        this.principalInfoAdapter,
        this.reqTime,
        this.resStatus,
        this.resDuration,
        this.resSize,
        this.reqStartTime,
        this.reqEndTime,
        this.geometryInfoAdapter,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableAccountingEvent} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    // Only instances of this exact class compare equal. Another AccountingEvent implementation
    // holding the same values never does.
    if (this == another) return true;
    return another instanceof ImmutableAccountingEvent
        && equalTo((ImmutableAccountingEvent) another);
  }

  // Compares stored and derived fields directly. The nullable stored optionals go through
  // Objects.equals. The derived fields are never null here, because each was checked when it was
  // computed.
  private boolean equalTo(ImmutableAccountingEvent another) {
    return application.equals(another.application)
        && principalInfoAdapter.equals(another.principalInfoAdapter)
        && authzApplication.equals(another.authzApplication)
        && authzOrganization.equals(another.authzOrganization)
        && username.equals(another.username)
        && reqTime.equals(another.reqTime)
        && resStatus.equals(another.resStatus)
        && resDuration.equals(another.resDuration)
        && resSize == another.resSize
        && Objects.equals(reqStartTime, another.reqStartTime)
        && Objects.equals(reqEndTime, another.reqEndTime)
        && Objects.equals(geometryInfoAdapter, another.geometryInfoAdapter)
        && reqGeom.equals(another.reqGeom)
        && reqArea.equals(another.reqArea)
        && requestInfoAdapter.equals(another.requestInfoAdapter)
        && reqClientIp.equals(another.reqClientIp)
        && reqPath.equals(another.reqPath)
        && reqUserAgent.equals(another.reqUserAgent)
        && reqReferrer.equals(another.reqReferrer)
        && reqAccept.equals(another.reqAccept)
        && details.equals(another.details);
  }

  /**
   * Computes a hash code from attributes: {@code application}, {@code principalInfoAdapter}, {@code authzApplication}, {@code authzOrganization}, {@code username}, {@code reqTime}, {@code resStatus}, {@code resDuration}, {@code resSize}, {@code reqStartTime}, {@code reqEndTime}, {@code geometryInfoAdapter}, {@code reqGeom}, {@code reqArea}, {@code requestInfoAdapter}, {@code reqClientIp}, {@code reqPath}, {@code reqUserAgent}, {@code reqReferrer}, {@code reqAccept}, {@code details}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Starts at 5381 and folds in each attribute as h = 33*h + hash, since h + (h << 5) equals
    // 33*h. Int overflow wraps silently. With a single attribute hashing to 1, the result would be
    // 5381*33 + 1 = 177574. An absent optional contributes 0 through Objects.hashCode. Any
    // attribute added to equalTo has to be added here too.
    int h = 5381;
    h += (h << 5) + application.hashCode();
    h += (h << 5) + principalInfoAdapter.hashCode();
    h += (h << 5) + authzApplication.hashCode();
    h += (h << 5) + authzOrganization.hashCode();
    h += (h << 5) + username.hashCode();
    h += (h << 5) + reqTime.hashCode();
    h += (h << 5) + resStatus.hashCode();
    h += (h << 5) + resDuration.hashCode();
    h += (h << 5) + Long.hashCode(resSize);
    h += (h << 5) + Objects.hashCode(reqStartTime);
    h += (h << 5) + Objects.hashCode(reqEndTime);
    h += (h << 5) + Objects.hashCode(geometryInfoAdapter);
    h += (h << 5) + reqGeom.hashCode();
    h += (h << 5) + reqArea.hashCode();
    h += (h << 5) + requestInfoAdapter.hashCode();
    h += (h << 5) + reqClientIp.hashCode();
    h += (h << 5) + reqPath.hashCode();
    h += (h << 5) + reqUserAgent.hashCode();
    h += (h << 5) + reqReferrer.hashCode();
    h += (h << 5) + reqAccept.hashCode();
    h += (h << 5) + details.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code AccountingEvent} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("AccountingEvent{");
    builder.append("application=").append(application);
    builder.append(", ");
    builder.append("principalInfoAdapter=").append(principalInfoAdapter);
    builder.append(", ");
    builder.append("authzApplication=").append(authzApplication);
    builder.append(", ");
    builder.append("authzOrganization=").append(authzOrganization);
    builder.append(", ");
    builder.append("username=").append(username);
    builder.append(", ");
    builder.append("reqTime=").append(reqTime);
    builder.append(", ");
    builder.append("resStatus=").append(resStatus);
    builder.append(", ");
    builder.append("resDuration=").append(resDuration);
    builder.append(", ");
    builder.append("resSize=").append(resSize);
    // Absent stored optionals are left out of the text entirely. The derived Optionals are always
    // printed, for example reqGeom=Optional.empty.
    if (reqStartTime != null) {
      builder.append(", ");
      builder.append("reqStartTime=").append(reqStartTime);
    }
    if (reqEndTime != null) {
      builder.append(", ");
      builder.append("reqEndTime=").append(reqEndTime);
    }
    if (geometryInfoAdapter != null) {
      builder.append(", ");
      builder.append("geometryInfoAdapter=").append(geometryInfoAdapter);
    }
    builder.append(", ");
    builder.append("reqGeom=").append(reqGeom);
    builder.append(", ");
    builder.append("reqArea=").append(reqArea);
    builder.append(", ");
    builder.append("requestInfoAdapter=").append(requestInfoAdapter);
    builder.append(", ");
    builder.append("reqClientIp=").append(reqClientIp);
    builder.append(", ");
    builder.append("reqPath=").append(reqPath);
    builder.append(", ");
    builder.append("reqUserAgent=").append(reqUserAgent);
    builder.append(", ");
    builder.append("reqReferrer=").append(reqReferrer);
    builder.append(", ");
    builder.append("reqAccept=").append(reqAccept);
    builder.append(", ");
    builder.append("details=").append(details);
    return builder.append("}").toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em> binding
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements AccountingEvent {
    /**
     * Mutable holder that Jackson fills through the annotated setters before fromJson turns it
     * into an immutable instance. Field visibility is set to NONE, so fields are not auto-detected
     * and values arrive through the annotated setters.
     */
    @Nullable String application;
    @Nullable PrincipalInfoAdapter principalInfoAdapter;
    @Nullable LocalDateTime reqTime;
    @Nullable String resStatus;
    @Nullable Duration resDuration;
    long resSize;
    /**
     * A primitive cannot signal absence, so this flag tells fromJson whether resSize appeared at
     * all. Without it, a missing size would become 0 instead of failing the required-attribute
     * check in build.
     */
    boolean resSizeIsSet;
    /**
     * These start as Optional.empty() rather than null, so a missing key leaves the attribute
     * absent.
     */
    Optional<LocalDateTime> reqStartTime = Optional.empty();
    Optional<LocalDateTime> reqEndTime = Optional.empty();
    Optional<GeometryInfoAdapter> geometryInfoAdapter = Optional.empty();
    @Nullable RequestInfoAdapter requestInfoAdapter;

    @JsonProperty("application")
    public void setApplication(String application) {
      this.application = application;
    }

    @JsonProperty("principalInfoAdapter")
    @JsonIgnore
    public void setPrincipalInfoAdapter(PrincipalInfoAdapter principalInfoAdapter) {
      this.principalInfoAdapter = principalInfoAdapter;
    }

    @JsonProperty("reqTime")
    public void setReqTime(LocalDateTime reqTime) {
      this.reqTime = reqTime;
    }

    @JsonProperty("resStatus")
    public void setResStatus(String resStatus) {
      this.resStatus = resStatus;
    }

    @JsonProperty("resDuration")
    public void setResDuration(Duration resDuration) {
      this.resDuration = resDuration;
    }

    @JsonProperty("resSize")
    public void setResSize(long resSize) {
      this.resSize = resSize;
      this.resSizeIsSet = true;
    }

    @JsonProperty("reqStartTime")
    public void setReqStartTime(Optional<LocalDateTime> reqStartTime) {
      this.reqStartTime = reqStartTime;
    }

    @JsonProperty("reqEndTime")
    public void setReqEndTime(Optional<LocalDateTime> reqEndTime) {
      this.reqEndTime = reqEndTime;
    }

    @JsonProperty("geometryInfoAdapter")
    @JsonIgnore
    public void setGeometryInfoAdapter(Optional<GeometryInfoAdapter> geometryInfoAdapter) {
      this.geometryInfoAdapter = geometryInfoAdapter;
    }

    @JsonProperty("requestInfoAdapter")
    @JsonIgnore
    public void setRequestInfoAdapter(RequestInfoAdapter requestInfoAdapter) {
      this.requestInfoAdapter = requestInfoAdapter;
    }

    /**
     * The holder's accessors always throw. Its values are read only from the fields, in fromJson.
     */
    @Override
    public String application() { throw new UnsupportedOperationException(); }

    @Override
    public PrincipalInfoAdapter principalInfoAdapter() { throw new UnsupportedOperationException(); }

    @Override
    public String authzApplication() { throw new UnsupportedOperationException(); }

    @Override
    public String authzOrganization() { throw new UnsupportedOperationException(); }

    @Override
    public String username() { throw new UnsupportedOperationException(); }

    @Override
    public LocalDateTime reqTime() { throw new UnsupportedOperationException(); }

    @Override
    public String resStatus() { throw new UnsupportedOperationException(); }

    @Override
    public Duration resDuration() { throw new UnsupportedOperationException(); }

    @Override
    public long resSize() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<LocalDateTime> reqStartTime() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<LocalDateTime> reqEndTime() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<GeometryInfoAdapter> geometryInfoAdapter() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> reqGeom() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<Double> reqArea() { throw new UnsupportedOperationException(); }

    @Override
    public RequestInfoAdapter requestInfoAdapter() { throw new UnsupportedOperationException(); }

    @Override
    public String reqClientIp() { throw new UnsupportedOperationException(); }

    @Override
    public String reqPath() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> reqUserAgent() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> reqReferrer() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> reqAccept() { throw new UnsupportedOperationException(); }

    @Override
    public AccountingEventDetails details() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em> binding
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableAccountingEvent fromJson(Json json) {
    // Only attributes present in the holder are passed on. A missing required one leaves its bit
    // set in the builder, so build reports it as an IllegalStateException listing every missing
    // name, rather than a NullPointerException from a setter.
    Builder builder = ImmutableAccountingEvent.builder();
    if (json.application != null) {
      builder.application(json.application);
    }
    if (json.principalInfoAdapter != null) {
      builder.principalInfoAdapter(json.principalInfoAdapter);
    }
    if (json.reqTime != null) {
      builder.reqTime(json.reqTime);
    }
    if (json.resStatus != null) {
      builder.resStatus(json.resStatus);
    }
    if (json.resDuration != null) {
      builder.resDuration(json.resDuration);
    }
    if (json.resSizeIsSet) {
      builder.resSize(json.resSize);
    }
    // The holder starts these as Optional.empty(). The check only skips a null stored by a setter,
    // which the builder's Optional setters could not accept.
    if (json.reqStartTime != null) {
      builder.reqStartTime(json.reqStartTime);
    }
    if (json.reqEndTime != null) {
      builder.reqEndTime(json.reqEndTime);
    }
    if (json.geometryInfoAdapter != null) {
      builder.geometryInfoAdapter(json.geometryInfoAdapter);
    }
    if (json.requestInfoAdapter != null) {
      builder.requestInfoAdapter(json.requestInfoAdapter);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link AccountingEvent} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable AccountingEvent instance
   */
  public static ImmutableAccountingEvent copyOf(AccountingEvent instance) {
    // An instance that is already immutable is returned without copying. Otherwise only the ten
    // stored attributes go through the builder. The derived attributes are recomputed from the
    // interface defaults, so any values the source instance returns for them are not carried over.
    if (instance instanceof ImmutableAccountingEvent) {
      return (ImmutableAccountingEvent) instance;
    }
    return ImmutableAccountingEvent.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableAccountingEvent ImmutableAccountingEvent}.
   * <pre>
   * ImmutableAccountingEvent.builder()
   *    .application(String) // required {@link AccountingEvent#application() application}
   *    .principalInfoAdapter(com.landetia.ds.ltg.util.PrincipalInfoAdapter) // required {@link AccountingEvent#principalInfoAdapter() principalInfoAdapter}
   *    .reqTime(java.time.LocalDateTime) // required {@link AccountingEvent#reqTime() reqTime}
   *    .resStatus(String) // required {@link AccountingEvent#resStatus() resStatus}
   *    .resDuration(java.time.Duration) // required {@link AccountingEvent#resDuration() resDuration}
   *    .resSize(long) // required {@link AccountingEvent#resSize() resSize}
   *    .reqStartTime(java.time.LocalDateTime) // optional {@link AccountingEvent#reqStartTime() reqStartTime}
   *    .reqEndTime(java.time.LocalDateTime) // optional {@link AccountingEvent#reqEndTime() reqEndTime}
   *    .geometryInfoAdapter(com.landetia.ds.ltg.util.GeometryInfoAdapter) // optional {@link AccountingEvent#geometryInfoAdapter() geometryInfoAdapter}
   *    .requestInfoAdapter(com.landetia.ds.ltg.util.RequestInfoAdapter) // required {@link AccountingEvent#requestInfoAdapter() requestInfoAdapter}
   *    .build();
   * </pre>
   * @return A new ImmutableAccountingEvent builder
   */
  public static ImmutableAccountingEvent.Builder builder() {
    return new ImmutableAccountingEvent.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableAccountingEvent ImmutableAccountingEvent}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Each required attribute owns one bit. The optional attributes have no bit and may be left
     * unset.
     */
    private static final long INIT_BIT_APPLICATION = 0x1L;
    private static final long INIT_BIT_PRINCIPAL_INFO_ADAPTER = 0x2L;
    private static final long INIT_BIT_REQ_TIME = 0x4L;
    private static final long INIT_BIT_RES_STATUS = 0x8L;
    private static final long INIT_BIT_RES_DURATION = 0x10L;
    private static final long INIT_BIT_RES_SIZE = 0x20L;
    private static final long INIT_BIT_REQUEST_INFO_ADAPTER = 0x40L;
    /**
     * 0x7f has all seven required bits set. Each required setter clears its bit, and build
     * succeeds only at zero. For example, after only application and reqTime are set, initBits is
     * 0x7f & ~0x1 & ~0x4 = 0x7a, and the message lists the other five attributes.
     */
    private long initBits = 0x7fL;

    private @Nullable String application;
    private @Nullable PrincipalInfoAdapter principalInfoAdapter;
    private @Nullable LocalDateTime reqTime;
    private @Nullable String resStatus;
    private @Nullable Duration resDuration;
    private long resSize;
    private @Nullable LocalDateTime reqStartTime;
    private @Nullable LocalDateTime reqEndTime;
    private @Nullable GeometryInfoAdapter geometryInfoAdapter;
    private @Nullable RequestInfoAdapter requestInfoAdapter;

    /**
     * Private; instances are obtained through builder().
     */
    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code AccountingEvent} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(AccountingEvent instance) {
      // Required values pass through the checking setters, so a null returned by the source
      // instance throws a NullPointerException naming the attribute. Derived attributes are not
      // read from the source.
      Objects.requireNonNull(instance, "instance");
      application(instance.application());
      principalInfoAdapter(instance.principalInfoAdapter());
      reqTime(instance.reqTime());
      resStatus(instance.resStatus());
      resDuration(instance.resDuration());
      resSize(instance.resSize());
      Optional<LocalDateTime> reqStartTimeOptional = instance.reqStartTime();
      // Skipping absent values keeps whatever this builder already holds for reqStartTime. The
      // same applies to reqEndTime and geometryInfoAdapter below.
      if (reqStartTimeOptional.isPresent()) {
        reqStartTime(reqStartTimeOptional);
      }
      Optional<LocalDateTime> reqEndTimeOptional = instance.reqEndTime();
      if (reqEndTimeOptional.isPresent()) {
        reqEndTime(reqEndTimeOptional);
      }
      Optional<GeometryInfoAdapter> geometryInfoAdapterOptional = instance.geometryInfoAdapter();
      if (geometryInfoAdapterOptional.isPresent()) {
        geometryInfoAdapter(geometryInfoAdapterOptional);
      }
      requestInfoAdapter(instance.requestInfoAdapter());
      return this;
    }

    /**
     * Initializes the value for the {@link AccountingEvent#application() application} attribute.
     * @param application The value for application 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("application")
    public final Builder application(String application) {
      this.application = Objects.requireNonNull(application, "application");
      // Clearing an already cleared bit has no effect, so setting an attribute twice keeps the
      // last value.
      initBits &= ~INIT_BIT_APPLICATION;
      return this;
    }

    /**
     * Initializes the value for the {@link AccountingEvent#principalInfoAdapter() principalInfoAdapter} attribute.
     * @param principalInfoAdapter The value for principalInfoAdapter 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("principalInfoAdapter")
    @JsonIgnore
    public final Builder principalInfoAdapter(PrincipalInfoAdapter principalInfoAdapter) {
      this.principalInfoAdapter = Objects.requireNonNull(principalInfoAdapter, "principalInfoAdapter");
      initBits &= ~INIT_BIT_PRINCIPAL_INFO_ADAPTER;
      return this;
    }

    /**
     * Initializes the value for the {@link AccountingEvent#reqTime() reqTime} attribute.
     * @param reqTime The value for reqTime 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("reqTime")
    public final Builder reqTime(LocalDateTime reqTime) {
      this.reqTime = Objects.requireNonNull(reqTime, "reqTime");
      initBits &= ~INIT_BIT_REQ_TIME;
      return this;
    }

    /**
     * Initializes the value for the {@link AccountingEvent#resStatus() resStatus} attribute.
     * @param resStatus The value for resStatus 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("resStatus")
    public final Builder resStatus(String resStatus) {
      this.resStatus = Objects.requireNonNull(resStatus, "resStatus");
      initBits &= ~INIT_BIT_RES_STATUS;
      return this;
    }

    /**
     * Initializes the value for the {@link AccountingEvent#resDuration() resDuration} attribute.
     * @param resDuration The value for resDuration 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("resDuration")
    public final Builder resDuration(Duration resDuration) {
      this.resDuration = Objects.requireNonNull(resDuration, "resDuration");
      initBits &= ~INIT_BIT_RES_DURATION;
      return this;
    }

    /**
     * Initializes the value for the {@link AccountingEvent#resSize() resSize} attribute.
     * @param resSize The value for resSize 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("resSize")
    public final Builder resSize(long resSize) {
      this.resSize = resSize;
      initBits &= ~INIT_BIT_RES_SIZE;
      return this;
    }

    /**
     * Initializes the optional value {@link AccountingEvent#reqStartTime() reqStartTime} to reqStartTime.
     * @param reqStartTime The value for reqStartTime
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder reqStartTime(LocalDateTime reqStartTime) {
      // Rejects null instead of treating it as absent. Pass an empty Optional to clear the
      // attribute.
      this.reqStartTime = Objects.requireNonNull(reqStartTime, "reqStartTime");
      return this;
    }

    /**
     * Initializes the optional value {@link AccountingEvent#reqStartTime() reqStartTime} to reqStartTime.
     * @param reqStartTime The value for reqStartTime
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("reqStartTime")
    public final Builder reqStartTime(Optional<? extends LocalDateTime> reqStartTime) {
      // An empty Optional resets the attribute to absent, undoing an earlier set.
      this.reqStartTime = reqStartTime.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link AccountingEvent#reqEndTime() reqEndTime} to reqEndTime.
     * @param reqEndTime The value for reqEndTime
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder reqEndTime(LocalDateTime reqEndTime) {
      this.reqEndTime = Objects.requireNonNull(reqEndTime, "reqEndTime");
      return this;
    }

    /**
     * Initializes the optional value {@link AccountingEvent#reqEndTime() reqEndTime} to reqEndTime.
     * @param reqEndTime The value for reqEndTime
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("reqEndTime")
    public final Builder reqEndTime(Optional<? extends LocalDateTime> reqEndTime) {
      this.reqEndTime = reqEndTime.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link AccountingEvent#geometryInfoAdapter() geometryInfoAdapter} to geometryInfoAdapter.
     * @param geometryInfoAdapter The value for geometryInfoAdapter
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder geometryInfoAdapter(GeometryInfoAdapter geometryInfoAdapter) {
      this.geometryInfoAdapter = Objects.requireNonNull(geometryInfoAdapter, "geometryInfoAdapter");
      return this;
    }

    /**
     * Initializes the optional value {@link AccountingEvent#geometryInfoAdapter() geometryInfoAdapter} to geometryInfoAdapter.
     * @param geometryInfoAdapter The value for geometryInfoAdapter
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("geometryInfoAdapter")
    @JsonIgnore
    public final Builder geometryInfoAdapter(Optional<? extends GeometryInfoAdapter> geometryInfoAdapter) {
      this.geometryInfoAdapter = geometryInfoAdapter.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link AccountingEvent#requestInfoAdapter() requestInfoAdapter} attribute.
     * @param requestInfoAdapter The value for requestInfoAdapter 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("requestInfoAdapter")
    @JsonIgnore
    public final Builder requestInfoAdapter(RequestInfoAdapter requestInfoAdapter) {
      this.requestInfoAdapter = Objects.requireNonNull(requestInfoAdapter, "requestInfoAdapter");
      initBits &= ~INIT_BIT_REQUEST_INFO_ADAPTER;
      return this;
    }

    /**
     * Builds a new {@link ImmutableAccountingEvent ImmutableAccountingEvent}.
     * @return An immutable instance of AccountingEvent
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableAccountingEvent build() {
      // Nothing is reset after building, so the same builder can build again and yields instances
      // with the same stored values.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableAccountingEvent(
          application,
          principalInfoAdapter,
          reqTime,
          resStatus,
          resDuration,
          resSize,
          reqStartTime,
          reqEndTime,
          geometryInfoAdapter,
          requestInfoAdapter);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      // Names are listed in bit order, not in the order the setters were skipped.
      if ((initBits & INIT_BIT_APPLICATION) != 0) attributes.add("application");
      if ((initBits & INIT_BIT_PRINCIPAL_INFO_ADAPTER) != 0) attributes.add("principalInfoAdapter");
      if ((initBits & INIT_BIT_REQ_TIME) != 0) attributes.add("reqTime");
      if ((initBits & INIT_BIT_RES_STATUS) != 0) attributes.add("resStatus");
      if ((initBits & INIT_BIT_RES_DURATION) != 0) attributes.add("resDuration");
      if ((initBits & INIT_BIT_RES_SIZE) != 0) attributes.add("resSize");
      if ((initBits & INIT_BIT_REQUEST_INFO_ADAPTER) != 0) attributes.add("requestInfoAdapter");
      return "Cannot build AccountingEvent, some of required attributes are not set " + attributes;
    }
  }
}
