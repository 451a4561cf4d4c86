-- The flow edit session table of the POSTGRES session store
-- (maestro.floweditor.sessionStorage=POSTGRES; entity FlowEditSessionEntity).
CREATE SCHEMA IF NOT EXISTS floweditor;

CREATE TABLE IF NOT EXISTS floweditor.session_store (
    id                   BIGSERIAL PRIMARY KEY,
    version              INTEGER NOT NULL,
    sessionid            TEXT,
    draftid              TEXT,
    siteid               INTEGER NOT NULL,
    userid               INTEGER NOT NULL,
    username             TEXT,
    userluid             TEXT,
    workgroupsessionid   TEXT,
    lastaccesstime       TIMESTAMP,
    language             TEXT,
    currentsessiondbname TEXT,
    state                TEXT NOT NULL,
    serverconfig         TEXT,
    useragent            TEXT,
    noneedcachedb        BOOLEAN NOT NULL DEFAULT FALSE,
    site_luid            TEXT,
    domain_id            TEXT,
    system_user_id       TEXT,
    site_role_id         TEXT,
    site_luid_uuid       UUID
);

CREATE INDEX IF NOT EXISTS session_store_draft_idx
    ON floweditor.session_store (site_luid_uuid, draftid, workgroupsessionid);
CREATE INDEX IF NOT EXISTS session_store_user_idx
    ON floweditor.session_store (userid, site_luid_uuid, state);
