/*
 * Converts JD objects to and from string-keyed maps. jdToMap writes eleven fixed keys. mapToJd
 * reads them back through toString, so each value may be a number or a string, and it adds résumé
 * fields when the map has them.
 */
package com.liu.chat.util;

import com.liu.chat.entity.JD;

import java.util.HashMap;
import java.util.Map;

/**
 * JD 与 Map 之间的相互转换。
 */
public class JdMapUtils {
	public static Map<String,Object> jdToMap(JD jd){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("jdId", jd.getJdId());
		map.put("title", jd.getTitle());
		map.put("salary", jd.getSalary());
		map.put("category", jd.getCategory());
		map.put("city", jd.getCity());
		map.put("workYear", jd.getWorkYear());
		map.put("education", jd.getEducation());
		map.put("bossTitle", jd.getBossTitle());
		map.put("subCpName", jd.getSubCpName());
		map.put("name", jd.getName());
		map.put("avatar", jd.getAvatar());
		return map;
	}
	
	/**
	 * 
	 * @param map 有的包含简历的信息
	 */
	public static JD mapToJd(Map<String,Object> map){
		JD jd = new JD();
		// jdId is parsed from its text form, so 42 and "42" both give 42. A base key that is
		// missing yields null and fails at toString.
		jd.setJdId(Integer.parseInt(map.get("jdId").toString()));
		jd.setTitle(map.get("title").toString());
		jd.setSalary(map.get("salary").toString());
		jd.setCategory(map.get("category").toString());
		jd.setCity(map.get("city").toString());
		jd.setWorkYear(map.get("workYear").toString());
		jd.setEducation(map.get("education").toString());
		jd.setBossTitle(map.get("bossTitle").toString());
		jd.setSubCpName(map.get("subCpName").toString());
		jd.setAvatar(map.get("avatar").toString());
		
		// The presence of rsName is taken to mean that all eight résumé keys exist, because each
		// of them is read without its own check.
		if(map.containsKey("rsName")){
			jd.setRsName(map.get("rsName").toString());
			jd.setRsAvatar(map.get("rsAvatar").toString());
			jd.setRsCity(map.get("rsCity").toString());
			jd.setRsEdu(map.get("rsEdu").toString());
			jd.setRsSalary(map.get("rsSalary").toString());
			jd.setRsSex(map.get("rsSex").toString());
			jd.setRsSummary(map.get("rsSummary").toString());
			jd.setRsWork_year(map.get("rsWork_year").toString());
		}
		// Unlike the other base keys, name is optional here and stays unset when it is absent.
		if(map.containsKey("name"))
			jd.setName(map.get("name").toString());
		return jd;
	}
}
