/*
 * Wraps SLF4J by tag: each call looks up the tag's logger and logs only if its level is enabled.
 * The message is turned into text with String.valueOf, so a null message logs as "null".
 */
package jp.d2c.log;

import org.slf4j.LoggerFactory;

public class Logger {
	
	/**
	 * INFOメッセージをログに出力します。
	 * @param tag・・・ログの出力対象
	 * @param message・・・メッセージ 
	 */
	public static void logInfo(String tag, Object message){
		if(isInfoEnabled(tag)){
			LoggerFactory.getLogger(tag).info(String.valueOf(message));
		}
	}
	/**
	 * DEBUGレベルの例外メッセージをログに出力します。
	 * @param tag・・・ログの出力対象
	 * @param message・・・メッセージ
	 */
	public static void logException(String tag, Object message, Exception e){
		if(isDebugEnabled(tag)){
			LoggerFactory.getLogger(tag).debug(String.valueOf(message), e);
		}
	}
	/**
	 * 指定したタグに対して、DEBUGメッセージがログに出力可能なレベルか、を確認します。
	 * @param tag
	 * @return DEBUGメッセージが出力可能なら、true。そうでなければ、false。
	 */
	public static boolean isDebugEnabled(String tag){
		org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
		// A missing logger counts as disabled, so logInfo and logException then write nothing.
		if(logger == null){
			return false;
		}else{
			return logger.isDebugEnabled();
		}
	}
	/**
	 * 指定したタグに対して、INFOメッセージがログに出力可能なレベルか、を確認します。
	 * @param tag
	 * @return INFOメッセージが出力可能なら、true。そうでなければ、false。
	 */
	public static boolean isInfoEnabled(String tag){
		org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
		if(logger == null){
			return false;
		}else{
			return logger.isInfoEnabled();
		}
	}
}
