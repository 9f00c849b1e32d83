/*
 * Turns a MySQL data-truncation exception, raised when a value does not fit its column, into a
 * localized message or, in the doAnalysisWithState variants, into a pair of numeric state code and
 * message. Each method casts its argument to MysqlDataTruncation and logs the error code and SQL
 * state at debug level. The data-too-long and out-of-range error codes are treated alike: the
 * column name is pulled out of the driver message. Any other error code passes the driver text
 * through. Messages come from I18nUtil using keys "state." plus a StateEnum code.
 */
package com.lc.ibps.base.mysql.exception.spi;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.I18nUtil;
import com.mysql.jdbc.MysqlDataTruncation;
import com.mysql.jdbc.MysqlErrorNumbers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;

/**
 * 插入的长度不够,比如varchar(50) insert 的是51长度，此时被截断 [“text列fine_id = 800”内被截掉1个字符]
 *
 */
public class SpiExceptionServiceMysqlDataTruncation extends AbstractSpiExceptionService {
    private static final Logger logger = LoggerFactory.getLogger(SpiExceptionServiceMysqlDataTruncation.class);

    /**
     * Reports the exception type the analysis methods cast to; passing anything else makes their
     * casts fail with ClassCastException.
     */
    @Override
    public String getClassName() {
        return MysqlDataTruncation.class.getName();
    }

    @Override
    public String doAnalysis(Exception exception) {
        StringBuilder message = new StringBuilder();
        MysqlDataTruncation cause = (MysqlDataTruncation)exception;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        if(logger.isDebugEnabled()){
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }

        // Both codes lead to the same "too long" text, so a numeric value out of range gets the
        // same wording as an over-long string.
        if(MysqlErrorNumbers.ER_DATA_TOO_LONG == errorCode || MysqlErrorNumbers.ER_WARN_DATA_OUT_OF_RANGE == errorCode){
            String error = cause.getMessage();
            // The pattern takes the first single-quoted identifier that starts with a letter or
            // underscore and continues with letters, digits or underscores, quotes included. "Data
            // too long for column 'user_name' at row 1" yields "'user_name'". A column name with
            // other characters, such as a hyphen, is not matched.
            String fieldName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'", error, 0);
            message.append(I18nUtil.getMessage("state."+ StateEnum.EXCEPTION_SPI_DATABASE_FIELD.getCode()))
                    .append(fieldName)
                    .append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_LONG.getCode()));
        }else{
            message.append(exception.getMessage());
        }
        return message.toString();
    }

    /**
     * Same steps as the Exception overload above; only the parameter type differs.
     */
    @Override
    public String doAnalysis(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        MysqlDataTruncation cause = (MysqlDataTruncation)throwable;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        if(logger.isDebugEnabled()){
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }

        if(MysqlErrorNumbers.ER_DATA_TOO_LONG == errorCode || MysqlErrorNumbers.ER_WARN_DATA_OUT_OF_RANGE == errorCode){
            String error = cause.getMessage();
            String fieldName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'", error, 0);
            message.append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_FIELD.getCode()))
                    .append(fieldName)
                    .append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_LONG.getCode()));
        }else{
            message.append(throwable.getMessage());
        }
        return message.toString();
    }

    @Override
    public Pair<Integer, String> doAnalysisWithState(Exception exception) {
        StringBuilder message = new StringBuilder();
        MysqlDataTruncation cause = (MysqlDataTruncation)exception;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        if(logger.isDebugEnabled()){
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }

        int code = 500;
        if(MysqlErrorNumbers.ER_DATA_TOO_LONG == errorCode || MysqlErrorNumbers.ER_WARN_DATA_OUT_OF_RANGE == errorCode){
            String error = cause.getMessage();
            String fieldName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'", error, 0);
            // The code both tags the result and selects the template, which receives the quoted
            // column name, such as "'user_name'", as its only argument.
            code = StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG_FILENAME.getCode();
            message.append(I18nUtil.getMessage("state."+code, new Object[]{fieldName}));
        }else{
            message.append(exception.getMessage());
            // Other truncation errors keep the driver text and carry the class-specific
            // data-truncation code.
            code = StateEnum.EXCEPTION_SPI_SERVICE_MYSQL_DATA_TRUNCATION.getCode();
        }
        return Pair.of(code, message.toString());
    }

    /**
     * Mirrors the Exception overload above, differing only in parameter type.
     */
    @Override
    public Pair<Integer, String> doAnalysisWithState(Throwable throwable){
        StringBuilder message = new StringBuilder();
        MysqlDataTruncation cause = (MysqlDataTruncation)throwable;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        if(logger.isDebugEnabled()){
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }

        int code = 500;
        if(MysqlErrorNumbers.ER_DATA_TOO_LONG == errorCode || MysqlErrorNumbers.ER_WARN_DATA_OUT_OF_RANGE == errorCode){
            String error = cause.getMessage();
            String fieldName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'", error, 0);
            code = StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG_FILENAME.getCode();
            message.append(I18nUtil.getMessage("state."+code, new Object[]{fieldName}));
        }else{
            message.append(throwable.getMessage());
            code = StateEnum.EXCEPTION_SPI_SERVICE_MYSQL_DATA_TRUNCATION.getCode();
        }
        return Pair.of(code, message.toString());
    }
}
