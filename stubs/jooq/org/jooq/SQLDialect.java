/*
 * Stand-in for jOOQ (stubs/, see README): the dialects that SQLDialectProvider names. The commercial
 * and versioned ones are in no edition that a registry here serves.
 */
package org.jooq;

public enum SQLDialect {
  SQL99, DEFAULT, CUBRID, DERBY, FIREBIRD, FIREBIRD_2_5, FIREBIRD_3_0, H2, HSQLDB,
  MARIADB, MARIADB_10_0, MARIADB_10_1, MARIADB_10_2, MARIADB_10_3, MARIADB_10_4, MARIADB_10_5,
  MYSQL, MYSQL_5_7, MYSQL_8_0, MYSQL_8_0_19,
  POSTGRES, POSTGRES_9_3, POSTGRES_9_4, POSTGRES_9_5, POSTGRES_10, POSTGRES_11, POSTGRES_12,
  SQLITE, SQLITE_3_25, SQLITE_3_28, SQLITE_3_30, ACCESS, ACCESS2013,
  ASE, ASE_12_5, ASE_15_5, ASE_15_7, ASE_16_0, AURORA_MYSQL, AURORA_POSTGRES, COCKROACHDB,
  DB2, DB2_9, DB2_10, DB2_11, HANA, INFORMIX, INGRES, MEMSQL,
  ORACLE, ORACLE10G, ORACLE11G, ORACLE12C, ORACLE18C, ORACLE20C, POSTGRESPLUS, REDSHIFT,
  SQLSERVER, SQLSERVER2008, SQLSERVER2012, SQLSERVER2014, SQLSERVER2016, SQLSERVER2017,
  SQLDATAWAREHOUSE, SYBASE, TERADATA, VERTICA;

  /** MySQL and MariaDB quote identifiers with backticks, the others with double quotes. */
  String quote(String identifier) {
    // SQL Server gets double quotes here; jOOQ quotes its identifiers with brackets.
    String q = name().startsWith("MYSQL") || name().startsWith("MARIADB") ? "`" : "\"";
    return q + identifier + q;
  }
}
