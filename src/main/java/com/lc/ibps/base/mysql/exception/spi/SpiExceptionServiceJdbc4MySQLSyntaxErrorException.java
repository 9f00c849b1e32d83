/*
 * Turns a MySQL syntax-error exception from the JDBC driver into a localized message or, in the
 * doAnalysisWithState variants, into a pair of numeric state code and message. Each method casts
 * its argument to MySQLSyntaxErrorException and logs the error code and SQL state at debug level.
 * It then tries two cases in order: first the missing-table error code, then a message containing
 * "Unknown column ". In both cases the object name is the text between the first two single quotes
 * of the driver message. Any other error passes through with the driver's own text.
 */
package com.lc.ibps.base.mysql.exception.spi;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.I18nUtil;
import com.mysql.jdbc.MysqlErrorNumbers;
import com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;

/**
 * <pre>
 * 描述：
 * MySQLSyntaxErrorException 异常分析类
 * </pre>
 */
public class SpiExceptionServiceJdbc4MySQLSyntaxErrorException extends AbstractSpiExceptionService {

    private static final Logger logger = LoggerFactory.getLogger(SpiExceptionServiceJdbc4MySQLSyntaxErrorException.class);

    /**
     * Names the exception type that the analysis methods cast to; an argument of another type
     * makes them throw ClassCastException.
     */
    @Override
    public String getClassName() {
        return MySQLSyntaxErrorException.class.getName();
    }

    @Override
    public String doAnalysis(Exception exception) {
        StringBuilder message = new StringBuilder();
        MySQLSyntaxErrorException cause = (MySQLSyntaxErrorException)exception;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        if(logger.isDebugEnabled()){
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        String error = cause.getMessage();
        // The table case is chosen by error code, but the column case below is chosen by message
        // text. That case therefore depends on the driver's wording rather than on a number.
        if(MysqlErrorNumbers.ER_NO_SUCH_TABLE == errorCode){
            // Splitting on the quote character puts the quoted name at index 1: "Table 'db.t_user'
            // doesn't exist" gives ["Table ", "db.t_user", " doesn't exist"], so the name is
            // "db.t_user". A message without a quote gives one element, and the name stays empty.
            String[] res = error.split("'");
            String tableName = "";
            if(res.length > 1){
                tableName = res[1];
            }
            message.append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_TABLE_NOT_EXIST.getCode(), new Object[]{tableName}));
        }else if(error.contains("Unknown column ")){
            // "Unknown column 'age' in 'field list'" puts "age" at index 1; later quoted parts,
            // such as the clause name, are ignored.
            String[] res = error.split("'");
            String columnName = "";
            if(res.length > 1){
                columnName = res[1];
            }
            message.append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_UNKNOWN_COLUMN.getCode(), new Object[]{columnName}));
        }else{
            message.append(error);
        }
        return message.toString();
    }

    @Override
    public String doAnalysis(Throwable throwable){
        StringBuilder message = new StringBuilder();
        MySQLSyntaxErrorException cause = (MySQLSyntaxErrorException)throwable;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        if(logger.isDebugEnabled()){
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        String error = cause.getMessage();
        if(MysqlErrorNumbers.ER_NO_SUCH_TABLE == errorCode){
            String[] res = error.split("'");
            String tableName = "";
            if(res.length > 1){
                tableName = res[1];
            }
            // Unlike the Exception overload, which fills one template with the table name, this
            // one joins a prefix message, the bare name and a separate suffix message.
            message.append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_TABLE.getCode()))
                    .append(tableName)
                    .append(I18nUtil.getMessage("state."+ StateEnum.EXCEPTION_SPI_EXCEPTION_EXIST.getCode()));
        }else if(error.contains("Unknown column ")){
            String[] res = error.split("'");
            String columnName = "";
            if(res.length > 1){
                columnName = res[1];
            }
            message.append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_UNKNOWN_COLUMN.getCode(), new Object[]{columnName}));
        }else{
            message.append(error);
        }
        return message.toString();
    }

    @Override
    public Pair<Integer, String> doAnalysisWithState(Exception exception){
        StringBuilder message = new StringBuilder();
        MySQLSyntaxErrorException cause = (MySQLSyntaxErrorException)exception;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        if(logger.isDebugEnabled()){
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        int code = 500;//默认的一个编码
        String error = cause.getMessage();
        if(MysqlErrorNumbers.ER_NO_SUCH_TABLE == errorCode){
            String[] res = error.split("'");
            String tableName = "";
            if(res.length > 1){
                tableName = res[1];
            }
            // The returned code doubles as the i18n key suffix, so the missing-table and
            // unknown-column texts here use the same templates as doAnalysis(Exception).
            code = StateEnum.EXCEPTION_SPI_DATABASE_TABLE_NOT_EXIST.getCode();
            message.append(I18nUtil.getMessage("state."+code, new Object[]{tableName}));
        }else if(error.contains("Unknown column ")){
            String[] res = error.split("'");
            String columnName = "";
            if(res.length > 1){
                columnName = res[1];
            }
            code = StateEnum.EXCEPTION_UNKNOWN_COLUMN.getCode();
            message.append(I18nUtil.getMessage("state."+code, new Object[]{columnName}));
        }else{
            message.append(error);
            // Errors that match neither case keep the driver message and carry the class-specific
            // syntax-error code.
            code = StateEnum.EXCEPTION_SPI_SERVICE_JDBC4_MSQL_SYNTAX_ERROR_EXCEPTION.getCode();
        }
        return Pair.of(code, message.toString());
    }

    /**
     * Same logic as the Exception overload above, differing only in parameter type. For example, a
     * missing table 'db.t' returns the table-not-exist code with a message built from "db.t".
     */
    @Override
    public Pair<Integer, String> doAnalysisWithState(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        MySQLSyntaxErrorException cause = (MySQLSyntaxErrorException)throwable;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        if(logger.isDebugEnabled()){
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        int code = 500;//默认的一个编码
        String error = cause.getMessage();
        if(MysqlErrorNumbers.ER_NO_SUCH_TABLE == errorCode){
            String[] res = error.split("'");
            String tableName = "";
            if(res.length > 1){
                tableName = res[1];
            }
            code = StateEnum.EXCEPTION_SPI_DATABASE_TABLE_NOT_EXIST.getCode();
            message.append(I18nUtil.getMessage("state."+code, new Object[]{tableName}));
        }else if(error.contains("Unknown column ")){
            String[] res = error.split("'");
            String columnName = "";
            if(res.length > 1){
                columnName = res[1];
            }
            code = StateEnum.EXCEPTION_UNKNOWN_COLUMN.getCode();
            message.append(I18nUtil.getMessage("state."+code, new Object[]{columnName}));
        }else{
            message.append(error);
            code = StateEnum.EXCEPTION_SPI_SERVICE_JDBC4_MSQL_SYNTAX_ERROR_EXCEPTION.getCode();
        }
        return Pair.of(code, message.toString());
    }
}
