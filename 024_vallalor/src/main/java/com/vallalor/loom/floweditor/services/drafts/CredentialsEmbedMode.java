package com.vallalor.loom.floweditor.services.drafts;

/** Instructs embed operations on how to handle the credentials in the supplied document. */
public enum CredentialsEmbedMode {
    Embedded,

    Implicit,

    NotEmbedded
}
