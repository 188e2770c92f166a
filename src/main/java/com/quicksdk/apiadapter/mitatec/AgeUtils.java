package com.quicksdk.apiadapter.mitatec;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Age helpers that count whole years; a year counts once the birthday is reached.
 */
public class AgeUtils {


	@SuppressLint("SimpleDateFormat")
	public static int getAgeFromBirthTime(long birthTime) {
        // birthTime is in seconds; it is scaled to milliseconds and formatted in the device time
        // zone.
        Date date = new Date(birthTime * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date1 = sdf.format(date);
        return getAgeFromBirthTimeWithSplit(date1);
    }
	
	public static int getAgeFromBirthTime(String birthTimeIn) {
		String toFormatString = "";
		// Expects compact yyyyMMdd, for example "20050315" becomes "2005-03-15"; fewer than six
		// characters throws.
		String year = birthTimeIn.substring(0,4);
		String month = birthTimeIn.substring(4,6);
		String day = birthTimeIn.substring(6, birthTimeIn.length());
		toFormatString = year + "-" + month + "-"+ day;
		return getAgeFromBirthTimeWithSplit(toFormatString);
	}
	
	//判断年龄，参数为 yyyy-MM-dd 格式
		public static int  getAgeFromBirthTimeWithSplit(String birthTime) {
			
			     String[] yymmdd =birthTime.trim().split("-");
			     
			     int year = Integer.parseInt(yymmdd[0]);
			     int month = Integer.parseInt(yymmdd[1]);
			     int day = Integer.parseInt(yymmdd[2]);
			     Calendar cal = Calendar.getInstance();
			     int yearNow = cal.get(Calendar.YEAR);
			     int monthNow = cal.get(Calendar.MONTH)+1;
			     int dayNow = cal.get(Calendar.DATE);
			     int yearMinus = yearNow - year;   //相差的年份
			     int monthMinus = monthNow - month;   //相差的月份
			     int dayMinus = dayNow - day;     //相差的天数
			     int age = 0;  //最后年龄
			     // A future date gives 0. In a later year, for example born 2005-03-15 and today
			     // 2024-06-01, the result is 19, and 18 before 2024-03-15.
			     if(yearMinus < 0){  // 选了未来的年份
                     age = 0;
			     }else if(yearMinus == 0){  //同年，不满一岁
                     age = 0;
			     }else if(yearMinus > 0){   //不同年 则 年之差
                     if(monthMinus < 0){  //当前月<出生月
                         age = yearMinus - 1;  // 当前年的月小  说明少一年
                     }else if(monthMinus == 0){ //同月 判断日
                         if(dayMinus < 0){
                        	 age = yearMinus - 1;
                         }else if(dayMinus >= 0){
                        	 age = yearMinus;
                        }
                     }
                     else if(monthMinus > 0){
                	   age = yearMinus;
                     }
			     }
				
				 return age;
			
		}


}
