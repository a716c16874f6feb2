// Stand-in for Botania's BrewContainer: an item that a Botanical Brewery fills with a brew (vial, flask, ...).
package vazkii.botania.api.brew;

public interface BrewContainer {
}
