/*
 * Binary tree node holding one char; the constructor takes a parent argument but keeps only the
 * two child links.
 */
package app.text;

public class CharNode {
   public char value;
   public CharNode left;
   public CharNode right;

   public CharNode(CharNode parent, CharNode left, CharNode right) {
      this.left = left;
      this.right = right;
   }
}
