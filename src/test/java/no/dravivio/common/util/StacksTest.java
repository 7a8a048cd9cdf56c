/*
 * Checks ArrayStack and FastStack with the same push orders: both pop last in, first out and chain
 * pushes through pushMore, but their search numbers differ and only ArrayStack throws when popped
 * empty.
 */
package no.dravivio.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.EmptyStackException;

import org.junit.Test;

/**
 * The two stacks: last in, first out, with search counting as each one's Javadoc says, and their empty cases.
 */
public class StacksTest
{
	@Test
	public void arrayStackPopsTheLastPushed()
	{
		ArrayStack<Integer> s = ArrayStack.newInstance();
		s.pushMore(7).pushMore(8).push(7);
		assertEquals(Integer.valueOf(7), s.peek());
		// With 7, 8, 7 pushed, search(7) gives 3 here, while FastStack gives 1 for the same
		// layout; a missing value gives -1 in both.
		assertEquals(3, s.search(7));
		assertEquals(2, s.search(8));
		assertEquals(-1, s.search(9));
		assertEquals(Integer.valueOf(7), s.pop());
		assertEquals(Integer.valueOf(8), s.pop());
		assertEquals(Integer.valueOf(7), s.pop());
		assertTrue(s.empty());
	}

	@Test(expected = EmptyStackException.class)
	public void arrayStackRefusesToPopWhenEmpty()
	{
		// Popping an empty ArrayStack throws EmptyStackException rather than returning null.
		ArrayStack.<String>newInstance().pop();
	}

	@Test
	public void fastStackPopsTheLastPushedAndGivesNullWhenEmpty()
	{
		FastStack<String> s = FastStack.newInstance();
		s.pushMore("a").pushMore("b").push("a");
		assertEquals("a", s.peek());
		assertEquals(1, s.search("a"));
		assertEquals(2, s.search("b"));
		assertEquals(-1, s.search("c"));
		assertEquals("a", s.pop());
		assertEquals("b", s.pop());
		assertEquals("a", s.pop());
		assertTrue(s.empty());
		// Popping or peeking an empty FastStack gives null instead of an exception.
		assertNull(s.pop());
		assertNull(s.peek());
	}
}
