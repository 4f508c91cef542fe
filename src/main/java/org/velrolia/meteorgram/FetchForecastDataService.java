/*
 * Declares an empty public class with no fields or methods.
 */
package org.velrolia.meteorgram;

public class FetchForecastDataService {
	
}
