package com.lc.ibps.api.base.constants;

/**
 * State codes returned to the host by the exception analysis services. Each code is also the
 * message key <code>"state." + code</code>.
 */
public enum StateEnum {

    EXCEPTION_SPI_EXCEPTION_REPEAT(6001),
    EXCEPTION_SPI_EXCEPTION_REPEAT_KEY(6002),
    EXCEPTION_SPI_EXCEPTION_REPEAT_PRIMARY(6003),
    EXCEPTION_SPI_SERVICE_JDBC4_MYSQL_INTEGRITY_CONSTRAINT_VIOLATION_EXCEPTION(6004),
    EXCEPTION_SPI_DATABASE_TABLE_NOT_EXIST(6005),
    EXCEPTION_UNKNOWN_COLUMN(6006),
    EXCEPTION_SPI_DATABASE_TABLE(6007),
    EXCEPTION_SPI_EXCEPTION_EXIST(6008),
    EXCEPTION_SPI_SERVICE_JDBC4_MSQL_SYNTAX_ERROR_EXCEPTION(6009),
    EXCEPTION_SPI_DATABASE_FIELD(6010),
    EXCEPTION_SPI_DATABASE_LONG(6011),
    EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG_FILENAME(6012),
    EXCEPTION_SPI_SERVICE_MYSQL_DATA_TRUNCATION(6013);

    private final int code;

    StateEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
