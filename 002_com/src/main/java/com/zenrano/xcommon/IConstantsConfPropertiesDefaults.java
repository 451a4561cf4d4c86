package com.zenrano.xcommon;

/** Constants interface the classes implement; the values they use are written inline, so it declares none. */
public interface IConstantsConfPropertiesDefaults {
}
