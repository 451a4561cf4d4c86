package com.elverel.service.repository.user.source;

/**
 * Options for lookup repository user info.
 *
 * Use {@code RepositoryUserInfoLookupOptions.builder()}
 */
public class RepositoryUserInfoLookupOptions {
	
  /**
   * The only lookup option. It is false unless the builder sets it.
   */
  private final boolean m_usePasswordlessIam;


  /**
   * Values are copied at build time, so changing the builder afterwards does not affect options
   * already built.
   */
  private RepositoryUserInfoLookupOptions(Builder builder) {
    m_usePasswordlessIam = builder.m_usePasswordlessIam;
  }

  /**
   * Should we lookup the primary repository user using passwordless IAM?
   *
   * @return true if the lookup should be done using passwordless IAM, else false
   */
  public boolean usePasswordlessIam() {
    return m_usePasswordlessIam;
  }

  /**
   * Convenience method provided to generate a basic {@code RepositoryUserInfoLookupOptions}
   *
   * @return a {@code RepositoryUserInfoLookupOptions} using default options
   */
  public static RepositoryUserInfoLookupOptions Default() {
    // Same as builder().build(): passwordless IAM off.
    return builder().build();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    
  	private boolean m_usePasswordlessIam = false;

    public Builder withUsePasswordlessIam(boolean generate) {
      // Despite the parameter name, this only sets the passwordless IAM flag.
      m_usePasswordlessIam = generate;
      return this;
    }

    public RepositoryUserInfoLookupOptions build() {
      return new RepositoryUserInfoLookupOptions(this);
    }
  }
}
