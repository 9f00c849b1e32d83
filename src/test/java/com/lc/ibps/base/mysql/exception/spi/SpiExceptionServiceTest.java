/*
 * Checks the MySQL analysis services through the same ServiceLoader lookup the host uses, with
 * driver exceptions built from chosen messages, SQL states and vendor codes. Most expected results
 * are a StateEnum code paired with the bundle message "state." + code, filled with a name taken
 * from the driver message. This makes the tests depend on the i18n/messages bundle. assertAnalysis
 * requires all four overloads to agree. One test shows that the text overloads differ for a
 * duplicate unique key.
 */
package com.lc.ibps.base.mysql.exception.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.SQLException;
import java.util.ServiceLoader;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.I18nUtil;
import com.mysql.jdbc.MysqlDataTruncation;
import com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException;
import com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException;

import org.junit.jupiter.api.Test;
import org.springframework.data.util.Pair;

class SpiExceptionServiceTest {

    /** Finds the service as the host does: registered for ServiceLoader, matched by class name. */
    private static AbstractSpiExceptionService serviceFor(SQLException exception) {
        for (AbstractSpiExceptionService service : ServiceLoader.load(AbstractSpiExceptionService.class)) {
            // The names must be equal exactly, and the first service in ServiceLoader order that
            // matches is used.
            if (service.getClassName().equals(exception.getClass().getName())) {
                return service;
            }
        }
        // Fails the test here instead of returning null, so a missing registration is reported by
        // class name.
        throw new AssertionError("no service for " + exception.getClass().getName());
    }

    private static Pair<Integer, String> state(StateEnum state, Object... args) {
        // For example, state(EXCEPTION_SPI_EXCEPTION_REPEAT_PRIMARY, "'42'") gives the pair of
        // 6003 and the text under "state.6003" with {0} set to '42'.
        return Pair.of(state.getCode(), I18nUtil.getMessage("state." + state.getCode(), args));
    }

    /** Both state overloads give the expected pair, and both text overloads give its message. */
    private static void assertAnalysis(Pair<Integer, String> expected, SQLException exception) {
        AbstractSpiExceptionService service = serviceFor(exception);
        assertEquals(expected, service.doAnalysisWithState(exception));
        // The cast picks the Throwable overload at compile time, so each pair of calls covers both
        // overloads with the same object.
        assertEquals(expected, service.doAnalysisWithState((Throwable) exception));
        assertEquals(expected.getSecond(), service.doAnalysis(exception));
        assertEquals(expected.getSecond(), service.doAnalysis((Throwable) exception));
    }

    @Test
    void integrityViolation() {
        // For a duplicate entry, the expected value keeps its single quotes.
        assertAnalysis(state(StateEnum.EXCEPTION_SPI_EXCEPTION_REPEAT_PRIMARY, "'42'"),
                new MySQLIntegrityConstraintViolationException("Duplicate entry '42' for key 'PRIMARY'", "23000", 1062));
    }

    @Test
    void syntaxError() {
        // Vendor code 1146 yields the table name without its quotes, demo.t_user.
        assertAnalysis(state(StateEnum.EXCEPTION_SPI_DATABASE_TABLE_NOT_EXIST, "demo.t_user"),
                new MySQLSyntaxErrorException("Table 'demo.t_user' doesn't exist", "42S02", 1146));
    }

    @Test
    void dataTruncation() {
        // The last constructor argument, vendor code 1406, selects the too-long state, and the
        // column name keeps its quotes.
        assertAnalysis(state(StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG_FILENAME, "'fine_id'"),
                new MysqlDataTruncation("Data too long for column 'fine_id' at row 1", 0, false, false, 0, 0, 1406));
    }

    @Test
    void throwableOverloadTellsPrimaryFromUniqueKey() {
        MySQLIntegrityConstraintViolationException unique =
                new MySQLIntegrityConstraintViolationException("Duplicate entry '42' for key 'uk_code'", "23000", 1062);
        AbstractSpiExceptionService service = serviceFor(unique);
        // The Throwable overload yields the unique-key message with the key as {0} and the entry
        // as {1}.
        assertEquals(state(StateEnum.EXCEPTION_SPI_EXCEPTION_REPEAT_KEY, "'uk_code'", "'42'").getSecond(),
                service.doAnalysis((Throwable) unique));
        // The static type here picks the Exception overload, which for the same exception gives
        // the primary-key message.
        assertEquals(state(StateEnum.EXCEPTION_SPI_EXCEPTION_REPEAT_PRIMARY, "'42'").getSecond(), service.doAnalysis(unique));
    }

    @Test
    void unhandledErrorCodeKeepsDriverMessageUnderGenericCode() {
        SQLException foreignKey = new MySQLIntegrityConstraintViolationException("Cannot add or update a child row", "23000", 1452);
        SQLException syntax = new MySQLSyntaxErrorException("You have an error in your SQL syntax near 'SELEC 1'", "42000", 1064);
        SQLException truncated = new MysqlDataTruncation("Data truncated for column 'kind' at row 1", 0, false, false, 0, 0, 1265);
        // Vendor codes 1452, 1064 and 1265 have no specific state, so each gets its class's
        // generic code with the driver message unchanged, not a bundle text.
        assertAnalysis(Pair.of(StateEnum.EXCEPTION_SPI_SERVICE_JDBC4_MYSQL_INTEGRITY_CONSTRAINT_VIOLATION_EXCEPTION.getCode(),
                foreignKey.getMessage()), foreignKey);
        assertAnalysis(Pair.of(StateEnum.EXCEPTION_SPI_SERVICE_JDBC4_MSQL_SYNTAX_ERROR_EXCEPTION.getCode(),
                syntax.getMessage()), syntax);
        assertAnalysis(Pair.of(StateEnum.EXCEPTION_SPI_SERVICE_MYSQL_DATA_TRUNCATION.getCode(),
                truncated.getMessage()), truncated);
    }

    @Test
    void missingTableIsCheckedBeforeUnknownColumnText() {
        // Under code 1146, a message that also contains the unknown-column phrase still gives the
        // table state, and the name stops at the first closing quote: demo.t.
        assertAnalysis(state(StateEnum.EXCEPTION_SPI_DATABASE_TABLE_NOT_EXIST, "demo.t"),
                new MySQLSyntaxErrorException("Table 'demo.t' doesn't exist, Unknown column 'age'", "42S02", 1146));
        // Code 1054 gives the column name without quotes.
        assertAnalysis(state(StateEnum.EXCEPTION_UNKNOWN_COLUMN, "age"),
                new MySQLSyntaxErrorException("Unknown column 'age' in 'field list'", "42S22", 1054));
    }

    @Test
    void messageWithoutQuoteLeavesNameEmpty() {
        // When the message has no quote, the name argument is an empty string.
        assertAnalysis(state(StateEnum.EXCEPTION_SPI_DATABASE_TABLE_NOT_EXIST, ""),
                new MySQLSyntaxErrorException("Table is missing", "42S02", 1146));
    }

    @Test
    void outOfRangeSharesTheTooLongCode() {
        // Vendor code 1264 maps to the same state as 1406.
        assertAnalysis(state(StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG_FILENAME, "'age'"),
                new MysqlDataTruncation("Out of range value for column 'age' at row 1", 0, false, false, 0, 0, 1264));
    }
}
