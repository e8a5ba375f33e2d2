/*
 * Drives PasswordDialog on the Swing event thread while a second thread waits on the shared
 * ProxyAuth monitor until isAnswered turns true. Each test starts from a visible dialog holding
 * demo and secret. The tests check which user actions store the values or clear the auth, and that
 * those actions close the dialog and wake the waiter. They also check that Enter in the username
 * field only moves focus. Teardown interrupts the waiter and disposes the dialog, so a failed test
 * leaves no thread or window behind.
 */
package de.brinoren.cadas.proxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PasswordDialogTest
{
	private final ProxyAuth mAuth = new ProxyAuth();

	private Thread mWaiter;

	private PasswordDialog mDialog;

	/**
	 * Waits on the ProxyAuth as CadasBootstrap does, then shows the dialog with values typed in.
	 */
	@BeforeEach
	void show() throws Exception
	{
		mWaiter = new Thread(() ->
		{
			synchronized (mAuth)
			{
				try
				{
					// The loop covers spurious wakeups and also an answer given before wait is
					// reached.
					while (!mAuth.isAnswered())
					{
						mAuth.wait();
					}
				}
				catch (InterruptedException e)
				{
					// Restoring the interrupt flag lets the thread end quietly when teardown
					// interrupts it.
					Thread.currentThread().interrupt();
				}
			}
		});
		mWaiter.start();
		// Polls until the waiter is parked in wait, so each test's join checks a real notify and
		// not a predicate that was already true.
		while (mWaiter.getState() != Thread.State.WAITING)
		{
			Thread.sleep(10);
		}
		// The components are built and filled on the event thread, and invokeAndWait makes sure
		// they are ready before any test body runs.
		SwingUtilities.invokeAndWait(() ->
		{
			mDialog = new PasswordDialog(mAuth);
			mDialog.setVisible(true);
			mDialog.mUsername.setText("demo");
			mDialog.mPassword.setText("secret");
		});
	}

	@AfterEach
	void dispose() throws Exception
	{
		mWaiter.interrupt();
		SwingUtilities.invokeAndWait(mDialog::dispose);
	}

	@Test
	void enterInThePasswordFieldStoresBothValuesAndWakesTheWaiter() throws Exception
	{
		// postActionEvent fires the field's action listeners as pressing Enter would.
		SwingUtilities.invokeAndWait(mDialog.mPassword::postActionEvent);
		mWaiter.join(5_000);
		// join gives up after 5 seconds, so isAlive tells whether the waiter was actually
		// notified.
		assertFalse(mWaiter.isAlive());
		assertEquals("demo", mAuth.getUsername());
		assertArrayEquals("secret".toCharArray(), mAuth.getPassword());
		assertFalse(mDialog.isShowing());
	}

	@ParameterizedTest
	@ValueSource(strings = { "Cancel", "Escape", "close" })
	void cancelEscapeAndClosingClearTheAuthAndWakeTheWaiter(final String pWay) throws Exception
	{
		// Stores values first, so the test can see that each way out empties the auth rather than
		// just leaving it unset.
		mAuth.setAuth("old", "old".toCharArray());
		SwingUtilities.invokeAndWait(() ->
		{
			if (pWay.equals("Cancel"))
			{
				findButton(mDialog, "Cancel").doClick();
			}
			else if (pWay.equals("Escape"))
			{
				// A raw key press sent to the focused password field, so the dialog has to react
				// to Escape coming from inside a field.
				mDialog.mPassword.dispatchEvent(new KeyEvent(mDialog.mPassword, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
			}
			else
			{
				mDialog.dispatchEvent(new WindowEvent(mDialog, WindowEvent.WINDOW_CLOSING));
			}
		});
		mWaiter.join(5_000);
		assertFalse(mWaiter.isAlive());
		assertFalse(mAuth.isPresent());
		assertFalse(mDialog.isShowing());
	}

	@Test
	void enterInTheUsernameFieldMovesFocusOnAndKeepsTheDialogOpen() throws Exception
	{
		// Focus changes arrive asynchronously, so each step waits for the new focus owner before
		// posting the next event.
		SwingUtilities.invokeAndWait(mDialog.mUsername::requestFocusInWindow);
		waitUntilFocused(mDialog.mUsername);
		SwingUtilities.invokeAndWait(mDialog.mUsername::postActionEvent);
		waitUntilFocused(mDialog.mPassword);
		assertTrue(mDialog.isShowing());
		assertTrue(mWaiter.isAlive());
		assertFalse(mAuth.isPresent());
	}

	private static void waitUntilFocused(final Component pComponent) throws InterruptedException
	{
		// Polls at most 100 times, 50 ms apart, which is about 5 seconds, before the assertion
		// fails.
		for (int i = 0; i < 100 && !pComponent.isFocusOwner(); i++)
		{
			Thread.sleep(50);
		}
		assertTrue(pComponent.isFocusOwner());
	}

	private static JButton findButton(final Container pParent, final String pText)
	{
		for (final Component child : pParent.getComponents())
		{
			if (child instanceof JButton && pText.equals(((JButton) child).getText()))
			{
				return (JButton) child;
			}
			// Depth-first search into nested containers such as button panels; the first match in
			// component order wins, and null means that no button carries the text.
			final JButton found = child instanceof Container ? findButton((Container) child, pText) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
}
