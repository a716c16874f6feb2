// Stand-in for NeoForge's FluidType: the shared properties of a fluid's source and flowing forms (here its
// translation key, density and temperature).
package net.neoforged.neoforge.fluids;

public class FluidType {
    private final String descriptionId;
    private final int density;
    private final int temperature;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.density = properties.density;
        this.temperature = properties.temperature;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public net.minecraft.network.chat.Component getDescription() {
        return net.minecraft.network.chat.Component.translatable(descriptionId);
    }

    public int getDensity() {
        return density;
    }

    public int getTemperature() {
        return temperature;
    }

    public static final class Properties {
        /**
         * A type built without descriptionId keeps this one fixed key in this stub, whereas
         * NeoForge derives a key from the fluid type's registry name.
         */
        private String descriptionId = "fluid_type.minecraft.empty";
        private int density = 1000;
        private int temperature = 300;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }
    }
}
