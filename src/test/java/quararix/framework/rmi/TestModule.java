/*
 * Test-only module. convert joins one value from each converted argument, so a caller can check
 * conversion into generic collections, a bean, a primitive array and null. fail throws the
 * exception kind it is given, which exercises error mapping.
 */
package quararix.framework.rmi;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quararix.QuararixException;
import quararix.framework.IModule;

public class TestModule implements IModule {
	public String convert(List<Integer> list, Map<String,Set<Long>> map, Date bean, long[] array, String nothing){
		return list.get(0).intValue() + " " + map.get("a").iterator().next().longValue() + " " + bean.getTime()
				+ " " + array[0] + " " + nothing;
	}
	public void fail(String kind){
		if("npe".equals(kind)) throw new NullPointerException();
		if("argument".equals(kind)) throw new IllegalArgumentException();
		if("quararix".equals(kind)) throw new QuararixException("OWN_ERROR").setDetail("own");
		throw new IllegalStateException();
	}
}
