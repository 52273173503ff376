CREATE TABLE conversation (
    id         UUID PRIMARY KEY,
    title      VARCHAR NOT NULL,
    created_at TIMESTAMP NOT NULL
);

CREATE TABLE message (
    id              UUID PRIMARY KEY,
    conversation_id UUID NOT NULL REFERENCES conversation(id),
    position        INT NOT NULL,
    role            VARCHAR(16) NOT NULL,
    text            VARCHAR NOT NULL,
    provider_type   VARCHAR(32),
    created_at      TIMESTAMP NOT NULL
);

CREATE TABLE external_entity_conversation (
    external_group_id VARCHAR NOT NULL,
    conversation_id   UUID NOT NULL REFERENCES conversation(id)
);
