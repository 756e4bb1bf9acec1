package a.a.a.a.w0.b; /** Stand-in for an internal type of a library that can't be identified. */ public interface h0 {}
