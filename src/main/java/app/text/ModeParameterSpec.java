package app.text;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

/*
 * Algorithm parameter spec that carries a mode number.
 */
public class ModeParameterSpec implements AlgorithmParameterSpec, Serializable {
   
   public int mode;
   
   /**
    * Construct a mode parameter spec.
    * @param mode one of 3, 4, 5 or 6.
    */
   public ModeParameterSpec(int mode)
   {
       if (mode != 3 && mode != 4 && mode != 5 && mode != 6)
           throw new LibraryException(280,
                   StringTable2.combineInts(19751,24,67));
       this.mode = mode;
   }
}
