-- Stand-in for the HANA database's CDS catalog, which these machines cannot have: an H2 script
-- that holds the catalog tables, view and table function that the importer reads over JDBC.
-- Connect with NON_KEYWORDS=VALUE in the URL, since the importer reads an unquoted column VALUE.
-- Artifacts are added as rows of SYS.CDS_ARTIFACT_DEFINITIONS, SYS.CDS_ASSOCIATIONS and
-- SYS.CDS_ANNOTATION_VALUES.

CREATE SCHEMA IF NOT EXISTS SYS;

-- One row per artifact (ELEMENT_NAME '') and per element; the columns of CdsArtifactDefinition.Field.
CREATE TABLE SYS.CDS_ARTIFACT_DEFINITIONS (
    SCHEMA_NAME          VARCHAR(256) NOT NULL,
    ARTIFACT_NAME        VARCHAR(256) NOT NULL,
    ELEMENT_NAME         VARCHAR(256) NOT NULL,
    ARTIFACT_KIND        VARCHAR(32)  NOT NULL,
    PARENT_ARTIFACT_NAME VARCHAR(256),
    PARENT_ELEMENT_NAME  VARCHAR(256),
    IS_ANONYMOUS         VARCHAR(5)   NOT NULL,
    USED_ARTIFACT_SCHEMA VARCHAR(256),
    USED_ARTIFACT_NAME   VARCHAR(256),
    USED_ARTIFACT_KIND   VARCHAR(32),
    ORDINAL_NUMBER       INTEGER      NOT NULL,
    SQL_DATA_TYPE_NAME   VARCHAR(32),
    TYPE_PARAM_1         INTEGER,
    TYPE_PARAM_2         INTEGER,
    IS_NULLABLE          VARCHAR(5),
    IS_KEY               VARCHAR(5),
    "VALUE"              VARCHAR(5000),
    AUX_ELEMENT_INFO     VARCHAR(5000),
    PRIMARY KEY (SCHEMA_NAME, ARTIFACT_NAME, ELEMENT_NAME)
);

CREATE TABLE SYS.CDS_ANNOTATION_VALUES (
    SCHEMA_NAME            VARCHAR(256) NOT NULL,
    ARTIFACT_NAME          VARCHAR(256) NOT NULL,
    ELEMENT_NAME           VARCHAR(256) NOT NULL,
    ANNOTATION_SCHEMA_NAME VARCHAR(256) NOT NULL,
    ANNOTATION_NAME        VARCHAR(256) NOT NULL,
    "VALUE"                VARCHAR(5000)
);

CREATE TABLE SYS.CDS_ASSOCIATIONS (
    SCHEMA_NAME                 VARCHAR(256) NOT NULL,
    ASSOCIATION_NAME            VARCHAR(256) NOT NULL,
    TARGET_ARTIFACT_SCHEMA_NAME VARCHAR(256) NOT NULL,
    TARGET_ARTIFACT_NAME        VARCHAR(256) NOT NULL,
    ASSOCIATION_KIND            VARCHAR(32)  NOT NULL,
    TARGET_CARDINALITY_MIN      INTEGER,
    TARGET_CARDINALITY_MAX      INTEGER,
    JOIN_CONDITION              VARCHAR(5000),
    PRIMARY KEY (SCHEMA_NAME, ASSOCIATION_NAME)
);

CREATE VIEW SYS.CDS_ARTIFACT_NAMES AS
    SELECT SCHEMA_NAME, ARTIFACT_NAME, ARTIFACT_KIND
    FROM SYS.CDS_ARTIFACT_DEFINITIONS
    WHERE ELEMENT_NAME = '';

-- CDS_ARTIFACT_DEFINITION(schema, artifactName): the artifact, its elements and the artifacts
-- nested under it (named artifactName followed by '.'), ordered by ORDINAL_NUMBER.
CREATE ALIAS CDS_ARTIFACT_DEFINITION AS $$
java.sql.ResultSet artifactDefinition(java.sql.Connection connection, String schemaName, String artifactName)
        throws java.sql.SQLException {
    java.sql.PreparedStatement statement = connection.prepareStatement(
            "SELECT * FROM SYS.CDS_ARTIFACT_DEFINITIONS WHERE SCHEMA_NAME = ?"
            + " AND (ARTIFACT_NAME = ? OR LOCATE(? || '.', ARTIFACT_NAME) = 1) ORDER BY ORDINAL_NUMBER");
    statement.setString(1, schemaName);
    statement.setString(2, artifactName);
    statement.setString(3, artifactName);
    return statement.executeQuery();
}
$$;
