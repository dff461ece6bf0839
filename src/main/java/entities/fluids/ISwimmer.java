package entities.fluids;

public interface ISwimmer {
	/**
	 * @param fluid the fluid entered, null when left.
	 */
	void setFluid(Fluid<?> fluid);
}
