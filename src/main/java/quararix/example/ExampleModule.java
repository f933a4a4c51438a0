package quararix.example;

import java.util.List;

import quararix.framework.IModule;

/** An example module: registered in web.xml as "example", so that calls can be tried. */
public class ExampleModule implements IModule {
	public int add(int a, int b){
		return a + b;
	}
	public int sum(List<Integer> values){
		int sum = 0;
		for(Integer value : values){
			// A null element throws NullPointerException on unboxing. An empty list gives 0.
			sum += value.intValue();
		}
		return sum;
	}
}
