/*
 * Mirrors jOOQ SQLDialect constants one-to-one and groups version-specific dialects under a family
 * constant. Each constant stores its SQLDialect and an optional parent. The single-argument
 * constructor leaves the parent null, so families such as MYSQL and unversioned entries such as
 * REDSHIFT have none. Calling getParent once takes a versioned constant to its family.
 */
package com.norrorix.datasource.cli;

import org.jooq.SQLDialect;

public enum SQLDialectProvider {
    SQL99(SQLDialect.SQL99),
    DEFAULT(SQLDialect.DEFAULT),
    CUBRID(SQLDialect.CUBRID),
    DERBY(SQLDialect.DERBY),
    FIREBIRD(SQLDialect.FIREBIRD),
    /**
     * A parent must be declared above its children, because naming a later constant here is an
     * illegal forward reference.
     */
    FIREBIRD_2_5(SQLDialect.FIREBIRD_2_5,FIREBIRD),
    FIREBIRD_3_0(SQLDialect.FIREBIRD_3_0,FIREBIRD),
    H2(SQLDialect.H2),
    HSQLDB(SQLDialect.HSQLDB),
    MARIADB(SQLDialect.MARIADB),
    MARIADB_10_0(SQLDialect.MARIADB_10_0,MARIADB),
    MARIADB_10_1(SQLDialect.MARIADB_10_1,MARIADB),
    MARIADB_10_2(SQLDialect.MARIADB_10_2,MARIADB),
    MARIADB_10_3(SQLDialect.MARIADB_10_3,MARIADB),
    MARIADB_10_4(SQLDialect.MARIADB_10_4,MARIADB),
    MARIADB_10_5(SQLDialect.MARIADB_10_5,MARIADB),
    MYSQL(SQLDialect.MYSQL),
    /**
     * For example, MYSQL_8_0.getParent() returns MYSQL, and MYSQL.getParent() returns null, so the
     * hierarchy is at most two levels deep.
     */
    MYSQL_5_7(SQLDialect.MYSQL_5_7,MYSQL),
    MYSQL_8_0(SQLDialect.MYSQL_8_0,MYSQL),
    MYSQL_8_0_19(SQLDialect.MYSQL_8_0_19,MYSQL),
    POSTGRES(SQLDialect.POSTGRES),
    POSTGRES_9_3(SQLDialect.POSTGRES_9_3,POSTGRES),
    POSTGRES_9_4(SQLDialect.POSTGRES_9_4,POSTGRES),
    POSTGRES_9_5(SQLDialect.POSTGRES_9_5,POSTGRES),
    POSTGRES_10(SQLDialect.POSTGRES_10,POSTGRES),
    POSTGRES_11(SQLDialect.POSTGRES_11,POSTGRES),
    POSTGRES_12(SQLDialect.POSTGRES_12,POSTGRES),
    SQLITE(SQLDialect.SQLITE),
    SQLITE_3_25(SQLDialect.SQLITE_3_25,SQLITE),
    SQLITE_3_28(SQLDialect.SQLITE_3_28,SQLITE),
    SQLITE_3_30(SQLDialect.SQLITE_3_30,SQLITE),
    ACCESS(SQLDialect.ACCESS),
    ACCESS2013(SQLDialect.ACCESS2013,ACCESS),
    ASE(SQLDialect.ASE),
    ASE_12_5(SQLDialect.ASE_12_5,ASE),
    ASE_15_5(SQLDialect.ASE_15_5,ASE),
    ASE_15_7(SQLDialect.ASE_15_7,ASE),
    ASE_16_0(SQLDialect.ASE_16_0,ASE),
    /**
     * AURORA_MYSQL and AURORA_POSTGRES take no parent, so they are not linked to MYSQL or
     * POSTGRES.
     */
    AURORA_MYSQL(SQLDialect.AURORA_MYSQL),
    AURORA_POSTGRES(SQLDialect.AURORA_POSTGRES),
    COCKROACHDB(SQLDialect.COCKROACHDB),
    DB2(SQLDialect.DB2),
    DB2_9(SQLDialect.DB2_9,DB2),
    DB2_10(SQLDialect.DB2_10,DB2),
    DB2_11(SQLDialect.DB2_11,DB2),
    HANA(SQLDialect.HANA),
    INFORMIX(SQLDialect.INFORMIX),
    INGRES(SQLDialect.INGRES),
    MEMSQL(SQLDialect.MEMSQL),
    ORACLE(SQLDialect.ORACLE),
    ORACLE10G(SQLDialect.ORACLE10G,ORACLE),
    ORACLE11G(SQLDialect.ORACLE11G,ORACLE),
    ORACLE12C(SQLDialect.ORACLE12C,ORACLE),
    ORACLE18C(SQLDialect.ORACLE18C,ORACLE),
    ORACLE20C(SQLDialect.ORACLE20C,ORACLE),
    POSTGRESPLUS(SQLDialect.POSTGRESPLUS),
    REDSHIFT(SQLDialect.REDSHIFT),
    SQLSERVER(SQLDialect.SQLSERVER),
    SQLSERVER2008(SQLDialect.SQLSERVER2008,SQLSERVER),
    SQLSERVER2012(SQLDialect.SQLSERVER2012,SQLSERVER),
    SQLSERVER2014(SQLDialect.SQLSERVER2014,SQLSERVER),
    SQLSERVER2016(SQLDialect.SQLSERVER2016,SQLSERVER),
    SQLSERVER2017(SQLDialect.SQLSERVER2017,SQLSERVER),
    SQLDATAWAREHOUSE(SQLDialect.SQLDATAWAREHOUSE),
    SYBASE(SQLDialect.SYBASE),
    TERADATA(SQLDialect.TERADATA),
    VERTICA(SQLDialect.VERTICA),
   ;

    private final SQLDialect sqlDialect;
    /**
     * Null for root constants; every non-null value is itself a constant whose own parent is null.
     */
    private final SQLDialectProvider parent ;


    SQLDialectProvider(SQLDialect sqlDialect) {
        this.sqlDialect = sqlDialect;
        this.parent = null;

    }

    SQLDialectProvider(SQLDialect sqlDialect, SQLDialectProvider parent) {
        this.sqlDialect = sqlDialect;
        this.parent = parent;
    }

    /**
     * Returns this constant's own jOOQ dialect, not the parent's, so versioned entries keep their
     * specific dialect.
     */
    public SQLDialect getSqlDialect() {
        return sqlDialect;
    }

    public SQLDialectProvider getParent() {
        return parent;
    }
}
