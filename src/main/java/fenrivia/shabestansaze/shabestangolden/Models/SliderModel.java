/*
 * Declares an empty class with no fields, constructors or methods beyond those inherited from
 * Object.
 */
package fenrivia.shabestansaze.shabestangolden.Models;

public class SliderModel {
}
