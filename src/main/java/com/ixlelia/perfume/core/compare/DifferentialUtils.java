/*
 * Compares one pair of column values by the column's declared type and returns SKIPPED, MATCHED or
 * UNMATCHED. A column not flagged as a comparison target is skipped before any value is read.
 * Dates and timestamps are converted through TypeUtil and compared by milliseconds, integers and
 * decimals are compared as BigDecimal, and all other types are compared with equals.
 */
package com.ixlelia.perfume.core.compare;

import com.ixlelia.perfume.core.model.ColumnMetaData;
import com.ixlelia.perfume.util.TypeUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DifferentialUtils {
	
	private static Log log = LogFactory.getLog(DifferentialUtils.class);

	public static Differential.Status compareColumn(ColumnMetaData cmd, Object yin, Object yang){
		// 比較対象のカラムかどうか
		if(!cmd.isComparisonTarget()){
			return Differential.Status.SKIPPED;
		}
        // Reference identity short-circuits the check: two nulls, or the same object on both
        // sides, match without any type conversion.
        if(yin==yang){
            return Differential.Status.MATCHED;
        }
		
        ColumnMetaData.Types type = cmd.getType();
        log.debug("カラム名："+cmd.getLogicalName()+"/"+cmd.getPhysicalName() +" 型："+type);
        // 型ごとの比較処理
        if(type==ColumnMetaData.Types.DATE){
            if(isDateMatch(yin,yang)){
            	return Differential.Status.MATCHED;
            }else{
            	return Differential.Status.UNMATCHED;
            }
        }else if(type==ColumnMetaData.Types.TIMESTAMP){
            if(isTimestampMatch(yin,yang)){
            	return Differential.Status.MATCHED;
            }else{
            	return Differential.Status.UNMATCHED;
            }
        }else if(type==ColumnMetaData.Types.INTEGER){
            if(isIntegerMatch(yin,yang)){
            	return Differential.Status.MATCHED;
            }else{
            	return Differential.Status.UNMATCHED;
            }
        }else if(type==ColumnMetaData.Types.DECIMAL){
            if(isDecimalMatch(yin,yang)){
            	return Differential.Status.MATCHED;
            }else{
            	return Differential.Status.UNMATCHED;
            }
        }else{
            if(isOtherTypeMatch(yin,yang)){
            	return Differential.Status.MATCHED;
            }else{
            	return Differential.Status.UNMATCHED;
            }
        }
	}

	/*
	 * どちらかnullだとMATCHとしない
	 */
    private static boolean isDateMatch(Object yin, Object yang){
        Date yinDate = TypeUtil.toDate(yin);
        Date yangDate = TypeUtil.toDate(yang);
        boolean ret;
        if(yinDate==null && yangDate==null){
            ret = true;
        }else if(yinDate!=null && yangDate!=null){
            // Compares epoch milliseconds, so a Date and a Timestamp for the same instant match.
            ret = yinDate.getTime() == yangDate.getTime();
        }else{
            ret = false;
        }
        return ret;
    }
    
    private static boolean isTimestampMatch(Object yin, Object yang){
        Timestamp yinTS = TypeUtil.toTimestamp(yin);
        Timestamp yangTS = TypeUtil.toTimestamp(yang);
        boolean ret;
        if(yinTS==null && yangTS==null){
            ret = true;
        }else if(yinTS!=null && yangTS!=null){
            // getTime keeps only milliseconds, so timestamps that differ below one millisecond are
            // treated as equal.
            ret = yinTS.getTime() == yangTS.getTime();
        }else{
            ret = false;
        }
        return ret;
    }

    private static boolean isIntegerMatch(Object yin,Object yang){
        if(yin==null && yang==null){
            return true;
        }
        if(yin==null || yang==null){
            return false;
        }
        String strYin = String.valueOf(yin);
        String strYang = String.valueOf(yang);
        // Empty strings on both sides match, but a single empty side does not; for example, ""
        // against "0" is UNMATCHED.
        if(strYin.length()==0 && strYang.length()==0){
            return true;
        }
        if(strYin.length()==0 || strYang.length()==0){
            return false;
        }
        
        
        // setScale(0) without a rounding mode throws ArithmeticException for a non-zero fraction
        // such as 1.5. A value of 1.0 becomes 1, so 1.0 and 1 match.
        BigDecimal yinLong= TypeUtil.toBigDecimal(yin).setScale(0);
        BigDecimal yangLong= TypeUtil.toBigDecimal(yang).setScale(0);
        return yinLong.equals(yangLong);
    }
    
    private static boolean isDecimalMatch(Object yin, Object yang){
        BigDecimal yinDecimal = TypeUtil.toBigDecimal(yin);
        BigDecimal yangDecimal = TypeUtil.toBigDecimal(yang);
        boolean ret;
        if(yinDecimal==null && yangDecimal==null){
            ret = true;
        }else if(yinDecimal!=null && yangDecimal!=null &&
                yinDecimal.compareTo(yangDecimal) == 0){
            ret = true;
        }else{
            ret = false;
        }
        return ret;
    }
    // どちらもnullのときもMATCHとする
    private static boolean isOtherTypeMatch(Object yin, Object yang){
        boolean ret;
        if(yin==null && yang==null){
            ret = true;
        }else if(yin!=null && yin.equals(yang)){
            ret = true;
        }else{
            ret = false;
        }
        return ret;
    }
}
