/*
 * Holds a permission as an int bit mask and combines masks with bitwise set operations. Each
 * operation returns a new instance and leaves this one unchanged.
 */
package com.welribex.framework.security.acl;

public class IntegerPermission implements Permission {
	private  int power = 0;

	public IntegerPermission(){}
	public IntegerPermission(int power){
		this.power = power;
	}
	public IntegerPermission(IntegerPermission perm){
		this.power = perm.powerValue();
	}
	public int powerValue(){
		return this.power;
	}
	public IntegerPermission union(IntegerPermission perm){
		return new IntegerPermission(this.power | perm.powerValue()){};
	}
	public IntegerPermission intersect(IntegerPermission perm){
		return new IntegerPermission(this.power & perm.powerValue()){};
	}
	public IntegerPermission except(IntegerPermission perm){
		// Clears from this mask every bit set in the argument. For example, 0b0110 except 0b0100
		// gives 0b0110 - (0b0110 & 0b0100) = 0b0010.
		return new IntegerPermission(this.power - (this.power & perm.powerValue())){};
	}
	public IntegerPermission not(IntegerPermission perm){
		return new IntegerPermission(~perm.powerValue()){};
	}
	/**
	 * True only when every bit of the argument is also set here. An argument of 0 always passes.
	 */
	public boolean inclusion(IntegerPermission perm){
		return checkBit(perm.powerValue());
	}
	public boolean exclusion(IntegerPermission perm){
		return (this.power & perm.powerValue()) == 0;
	}
	public boolean equals(IntegerPermission perm){
		return this.power == perm.powerValue();
	}
	private boolean checkBit(int action){
		return (this.power & action) == action;
	}
	@Override
	public int hashCode()
	{
		return (this.getClass().getName() + "@" + power).hashCode();
	}
	public static IntegerPermission valueOf(int power){
		return new IntegerPermission(power);
	}
}
